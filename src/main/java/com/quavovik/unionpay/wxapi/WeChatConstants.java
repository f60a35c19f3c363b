/*
 * Holds the WeChat application id and secret as shared string constants.
 */
package com.quavovik.unionpay.wxapi;

public class WeChatConstants {
    public static final String APP_ID  = "YOUR_WECHAT_APP_ID";//应用id
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
}
