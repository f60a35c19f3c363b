/*
 * Receives the link Alipay opens when it returns to the app after a mini-program payment. It
 * passes the link's URI, tagged "aliyun", to the listener registered on the UnifyPayPlugin
 * singleton, then closes.
 */
package com.quavovik.unionpay;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.chinaums.pppay.unify.UnifyPayPlugin;

/**
 * 支付宝小程序回调Activity
 */
public class AlipayMiniProgramCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_mini_program_callback);
        Uri value = getIntent().getData();
        // Without a link or a listener the result is dropped, but the activity still finishes.
        if (value != null && UnifyPayPlugin.getInstance(AlipayMiniProgramCallbackActivity.this).getListener() != null) {
            UnifyPayPlugin.getInstance(AlipayMiniProgramCallbackActivity.this).getListener().onResult("aliyun", value.toString());
        }
        finish();
    }
}
