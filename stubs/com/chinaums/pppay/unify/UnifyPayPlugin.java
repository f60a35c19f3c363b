// Stand-in for the ChinaUMS UnifyPay SDK: hands a request's payData to the paying app
// (channel "01" WeChat, "02" and "04" Alipay) and never answers by itself; the paying
// app's answer comes back through the app's callback activities and the listeners here.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class UnifyPayPlugin {
    private static UnifyPayPlugin instance;

    private Context context;
    private UnifyPayListener listener;
    private WXPayResultListener wxListener;
    private String appId;

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        instance.context = context;
        return instance;
    }

    public UnifyPayListener getListener() {
        return listener;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public WXPayResultListener getWXListener() {
        return wxListener;
    }

    public void setWXListener(WXPayResultListener wxListener) {
        this.wxListener = wxListener;
    }

    public void clean() {
        listener = null;
        wxListener = null;
    }

    /** The WeChat app id that the last channel "01" request carried. */
    public String getAppId() {
        return appId;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Intent intent;
        if ("01".equals(request.payChannel)) {
            try {
                appId = new JSONObject(request.payData).optString("appId", null);
            } catch (JSONException e) {
                appId = null;
            }
            intent = new Intent(Intent.ACTION_MAIN).setPackage("com.tencent.mm");
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        }
        intent.putExtra("payChannel", request.payChannel).putExtra("payData", request.payData);
        context.startActivity(intent);
    }
}
