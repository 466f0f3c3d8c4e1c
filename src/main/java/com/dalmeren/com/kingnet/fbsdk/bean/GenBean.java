package com.dalmeren.com.kingnet.fbsdk.bean;

/**
 * Any answer of the platform server: ret 0 is success; msg is then its data, otherwise the reason.
 */
public class GenBean {
    public int ret;
    public Object msg;
}
