/*
 * Registers uni-app application hooks; both are empty, so startup of the main or sub process does
 * nothing extra.
 */
package com.quavovik.unionpay;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class UnionPay_AppProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application application) {
    }

    @Override
    public void onSubProcessCreate(Application application) {
    }
}
