/*
 * Holds the game's purchase request in public fields, plus an imei that can only be set through
 * setImei. toParams turns all of them into the form map the pay server receives.
 */
package com.dalmeren.com.kingnet.fbsdk.bean;

import java.util.HashMap;
import java.util.Map;

/** What the game asks to pay for, and for whom. */
public class PayArgs {
    public String resource_id;
    public String uid;
    public String sid;
    public String openuid;
    public String taocan_type;
    public String appExtra1;
    public String appExtra2;
    public String app_callback_url;
    /**
     * Defaults to 1, so a request that never sets it sends charge_multiple=1.
     */
    public int charge_multiple = 1;
    private String imei;

    public void setImei(String imei) {
        this.imei = imei;
    }

    /** The args as the pay server's form fields. */
    public Map<String, String> toParams() {
        // Every key is added even when its value is null; HttpUtils.doPost then sends that value
        // as an empty string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("resource_id", resource_id);
        params.put("uid", uid);
        params.put("sid", sid);
        params.put("openuid", openuid);
        params.put("taocan_type", taocan_type);
        params.put("appExtra1", appExtra1);
        params.put("appExtra2", appExtra2);
        params.put("app_callback_url", app_callback_url);
        params.put("charge_multiple", String.valueOf(charge_multiple));
        params.put("imei", imei);
        return params;
    }

    @Override
    public String toString() {
        return "PayArgs" + toParams();
    }
}
