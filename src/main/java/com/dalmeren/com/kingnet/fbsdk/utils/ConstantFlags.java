package com.dalmeren.com.kingnet.fbsdk.utils;

/**
 * 常量Flags
 */
public class ConstantFlags {
}
