package com.dalmeren.com.kingnet.fbsdk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One pay channel: paid in the SDK's own page when it lists taocan (packages), else on the web
 * page of its payurl.
 */
public class PayChannelInfo implements Serializable {
    public String name;
    public String payurl;
    public ArrayList<Taocan> taocan;

    public static class Taocan implements Serializable {
        public String id;
        public String name;
        public String money;

        @Override
        public String toString() {
            return name + "  " + money;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
