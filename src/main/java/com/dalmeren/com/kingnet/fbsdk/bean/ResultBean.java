package com.dalmeren.com.kingnet.fbsdk.bean;

/** A successful login, register or bind answer. */
public class ResultBean {
    public int ret;
    public ResultInfo msg;
}
