package com.dalmeren.com.kingnet.fbsdk.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmail(String s) {
        return !isEmpty(s) && EMAIL.matcher(s).matches();
    }

    /** A saved Facebook account is its Facebook id: digits only. */
    public static boolean isFBLogin(String s) {
        return !isEmpty(s) && s.matches("\\d+");
    }

    /** The string resource of that name, in the device's language. */
    public static String getLocalizedString(Context context, String name) {
        return context.getString(ResourceUtil.getStringId(context, name));
    }

    /** The device's id, which names its tourist account. */
    public static String getDeviceNo(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
