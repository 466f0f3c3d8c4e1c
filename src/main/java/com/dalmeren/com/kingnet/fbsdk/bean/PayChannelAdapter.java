package com.dalmeren.com.kingnet.fbsdk.bean;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** A row for each pay channel, showing its name. */
public class PayChannelAdapter extends ArrayAdapter<PayChannelInfo> {
    public PayChannelAdapter(Context context, List<PayChannelInfo> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
