/*
 * Holds the account fields that a server answer carries under msg.
 */
package com.dalmeren.com.kingnet.fbsdk.bean;

public class ResultInfo {
    public String kingnetid;
    public String token;
    public String current_fbid;
}
