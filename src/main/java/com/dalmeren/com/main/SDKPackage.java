/*
 * Carries one message in five string fields, filled by setters and turned into JSON by Gson.
 */
package com.dalmeren.com.main;

import com.google.gson.Gson;

/**
 * What Test sends to Unity: the platform and message type go as their enums' ordinals.
 */
public class SDKPackage {
    /**
     * Has a single value, so its ordinal is 0.
     */
    public enum SDKPlatformType {
        FBANDROID
    }

    public enum SDKMsgType {
        /**
         * Their ordinals are 0, 1 and 2 in this order, so reordering them changes what is sent.
         */
        LOGIN, LOGOUT, PAY
    }

    private String userId;
    private String sessionOrToken;
    private String platformType;
    private String msgType;
    private String amount;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionOrToken(String sessionOrToken) {
        this.sessionOrToken = sessionOrToken;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Serializes the argument, not this, with a new Gson on every call; by default Gson leaves out
     * fields that are null.
     */
    public String CreateJsonFromBean(SDKPackage pac) {
        return new Gson().toJson(pac);
    }
}
