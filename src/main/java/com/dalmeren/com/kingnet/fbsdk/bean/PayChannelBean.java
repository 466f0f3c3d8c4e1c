package com.dalmeren.com.kingnet.fbsdk.bean;

import java.util.List;

/** The pay server's channel list. */
public class PayChannelBean {
    public int ret;
    public List<PayChannelInfo> msg;
}
