/*
 * Plain holder of the SDK's settings in public fields, with no defaults or checks. toString prints
 * five of them and leaves out app_secret, google_id and product_icon_path.
 */
package com.dalmeren.com.kingnet.fbsdk.bean;

/** The SDK's settings, read from assets/config/config.xml. */
public class ConfigBean {
    public String app_secret;
    public String google_id;
    public String product_icon_path;
    public String platform;
    public String url;
    public boolean isdebug;
    public String package_name;
    public int attempt_num;

    @Override
    public String toString() {
        return "ConfigBean{platform=" + platform + ", url=" + url + ", package_name=" + package_name
                + ", isdebug=" + isdebug + ", attempt_num=" + attempt_num + "}";
    }
}
