/*
 * Feedback helpers: a short toast, and a loading dialog whose only content is a padded TextView
 * styled by the httpLoadingDialog style, which is looked up by name.
 */
package com.dalmeren.com.kingnet.fbsdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class DialogUtils {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes a new loading dialog showing the text; the one passed in, if still showing, is closed.
     */
    public static Dialog getLoadingDialog(Context context, Dialog dialog, String text) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Dialog loadingDialog = new Dialog(context, ResourceUtil.getStyleId(context, "httpLoadingDialog"));
        TextView textView = new TextView(context);
        textView.setPadding(40, 40, 40, 40);
        textView.setText(text);
        loadingDialog.setContentView(textView);
        // Back cannot close it, so the caller has to dismiss it when its work ends.
        loadingDialog.setCancelable(false);
        return loadingDialog;
    }
}
