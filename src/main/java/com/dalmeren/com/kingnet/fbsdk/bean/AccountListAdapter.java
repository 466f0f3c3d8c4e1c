package com.dalmeren.com.kingnet.fbsdk.bean;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The saved accounts, newest first, with the "other account" row last.
 */
public class AccountListAdapter extends ArrayAdapter<String> {
    private Context context;
    private List<String> accounts;
    private Dialog dialog;

    public AccountListAdapter(Context context, List<String> accounts) {
        super(context, android.R.layout.simple_list_item_1, accounts);
        this.context = context;
        this.accounts = accounts;
    }

    public List<String> getAccounts() {
        return accounts;
    }

    /** Writes the listed accounts, without the last row, back to the saved ones. */
    public void save() {
        SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        sp.edit().putString("account_user",
                TextUtils.join(",", accounts.subList(0, accounts.size() - 1))).commit();
    }

    /** The dialog that shows this list. */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void desc() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        accounts = null;
        context = null;
    }
}
