/*
 * Contract through which WXEntryActivity hands a WeChat login code to the module that requested
 * it.
 */
package com.quavovik.unionpay.manager;

public interface OnWxLoginListener {
    void onLoginResponse(String loginCode);
}
