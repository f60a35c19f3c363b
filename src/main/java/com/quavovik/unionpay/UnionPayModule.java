/*
 * Exposes Alipay, WeChat and UnionPay payment and WeChat login to a uni-app JavaScript page. Each
 * call first checks that the target app is installed and that the host context is an Activity, and
 * otherwise does nothing. The Alipay calls register an anonymous plugin listener that answers
 * their callback directly. WeChat pay, cloud quick pay and login instead store the callback in the
 * shared uniJSCallback field, which onResponse, onActivityResult or onLoginResponse later answer.
 * destroy clears the plugin listener, the login manager listener and the stored callback.
 */
package com.quavovik.unionpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.chinaums.pppay.unify.WXPayResultListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovik.unionpay.manager.OnWxLoginListener;
import com.quavovik.unionpay.manager.WxLoginManager;
import com.quavovik.unionpay.wxapi.WeChatConstants;
import com.unionpay.UPPayAssistEx;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.util.List;

public class  UnionPayModule extends UniDestroyableModule implements WXPayResultListener, OnWxLoginListener {

    /**
     * 微信登陆，登陆回调
     *
     * @param loginCode 登陆code
     */
    @Override
    public void onLoginResponse(String loginCode) {
        // Reached through WxLoginManager when WXEntryActivity gets a login response, and answers
        // the callback stored by callWeChatLogin with {code: loginCode}. Unlike the pay handlers,
        // it leaves uniJSCallback set afterwards.
        Toast.makeText(mUniSDKInstance.getContext(), "微信登陆回调", Toast.LENGTH_SHORT).show();
        JSONObject object = new JSONObject();
        object.put("code", loginCode);
        uniJSCallback.invoke(object);
    }


    /**
     * 判断支付宝是否安装
     */
    public boolean isAliPayInstalled(Context context) {
        // Asks whether any activity handles the alipays scheme, rather than looking up a package
        // name; a null component from resolveActivity means none does.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 判断微信是否安装
     *
     * @return true 表示已安装
     */
    public boolean isWeixinAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Walks every installed package looking for the exact WeChat package name; a null list or
        // no match gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }


    @UniJSMethod(uiThread = true)
    public void callAliPayMiniProgram(JSONObject options, UniJSCallback callback) {
        // A missing Alipay app only shows a toast, so the JavaScript callback is never invoked.
        if (!isAliPayInstalled(mUniSDKInstance.getContext())) {
            Toast.makeText(mUniSDKInstance.getContext(), "手机没有安装支付宝APP", Toast.LENGTH_LONG).show();
            return;
        }
        // If the context is not an Activity, the method returns without a request or a callback.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            UnifyPayRequest request = new UnifyPayRequest();
            // The channel code, "04" here and "02" in callAliPay, is the only difference between
            // the two Alipay entry points. The whole options object is sent as the pay data
            // string.
            request.payChannel = "04";
            request.payData = options.toString();
            // Replaces any listener already on the plugin singleton. Only results tagged "aliyun",
            // such as the one AlipayMiniProgramCallbackActivity forwards, reach the callback;
            // other channels are ignored.
            UnifyPayPlugin.getInstance(mUniSDKInstance.getContext()).setListener(new UnifyPayListener() {
                @Override
                public void onResult(String channel,String result) {
                    if ("aliyun".equals(channel)) {
                        JSONObject out = new JSONObject();
                        out.put("text", result);
                        if (callback != null) {
                            callback.invoke(out);
                        }
                    }
                }
            });
            UnifyPayPlugin.getInstance(mUniSDKInstance.getContext()).sendPayRequest(request);
        }
    }

    @UniJSMethod(uiThread = true)
    public void callAliPay(JSONObject options, UniJSCallback callback) {
        if (!isAliPayInstalled(mUniSDKInstance.getContext())) {
            Toast.makeText(mUniSDKInstance.getContext(), "手机没有安装支付宝APP", Toast.LENGTH_LONG).show();
            return;
        }
        if (mUniSDKInstance.getContext() instanceof Activity) {
            UnifyPayRequest request = new UnifyPayRequest();
            request.payChannel = "02";
            request.payData = options.toString();
            // The callback is captured by this listener rather than stored in uniJSCallback, so
            // onResponse and onActivityResult never answer an Alipay call.
            UnifyPayPlugin.getInstance(mUniSDKInstance.getContext()).setListener(new UnifyPayListener() {
                @Override
                public void onResult(String channel,String result) {
                    if ("aliyun".equals(channel)) {
                        JSONObject out = new JSONObject();
                        out.put("text", result);
                        if (callback != null) {
                            callback.invoke(out);
                        }
                    }
                }
            });
            UnifyPayPlugin.getInstance(mUniSDKInstance.getContext()).sendPayRequest(request);
        }
    }

    /**
     * Created on the first callWeChatLogin and reused by every later login.
     */
    private IWXAPI wx_api;
    /**
     * Pending callback for WeChat pay, quick pay or login. A new request overwrites it, so only
     * the latest caller gets a result.
     */
    public UniJSCallback uniJSCallback;

    @UniJSMethod(uiThread = true)
    public void callWeChatPay(JSONObject options, UniJSCallback callback) {
        if (!isWeixinAvailable(mUniSDKInstance.getContext())) {
            Toast.makeText(mUniSDKInstance.getContext(), "手机没有安装微信APP", Toast.LENGTH_LONG).show();
            return;
        }
        if (mUniSDKInstance.getContext() instanceof Activity) {
            UnifyPayRequest request = new UnifyPayRequest();
            request.payChannel = "01";
            request.payData = options.toString();
            // Makes this module the plugin's WeChat result listener; WXEntryActivity calls
            // onResponse on it when WeChat returns.
            UnifyPayPlugin.getInstance(mUniSDKInstance.getContext()).setWXListener(this);
            UnifyPayPlugin.getInstance(mUniSDKInstance.getContext()).sendPayRequest(request);
            uniJSCallback = callback;
        }

    }


    @UniJSMethod(uiThread = true)
    public void callCloudQuickPay(JSONObject options, UniJSCallback callback) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            // If reading "tn" throws, the stack trace is printed and the placeholder string is
            // passed on as the transaction number.
            String tn = "空";
            try {
                tn = options.getString("tn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Hands the transaction number to the UnionPay client. onActivityResult later answers
            // the stored callback with the "pay_result" extra.
            UPPayAssistEx.startPay(mUniSDKInstance.getContext(),null,null,tn, "00");
            uniJSCallback = callback;
        }
    }


    @UniJSMethod(uiThread = true)
    public void callWeChatLogin(UniJSCallback callback) {
        if (!isWeixinAvailable(mUniSDKInstance.getContext())) {
            Toast.makeText(mUniSDKInstance.getContext(), "手机没有安装微信APP", Toast.LENGTH_LONG).show();
            return;
        }
        if (mUniSDKInstance.getContext() instanceof Activity) {
            // Setup runs only while wx_api is null. If WeChat is not reported installed, the
            // method returns, but wx_api stays set, so later calls skip this block and send the
            // request directly.
            if (wx_api == null) {
                WxLoginManager.getInstance().setListener(this);
                wx_api = WXAPIFactory.createWXAPI(mUniSDKInstance.getContext(), WeChatConstants.APP_ID, true);
                if (!wx_api.isWXAppInstalled()) {
                    return;
                }
                wx_api.registerApp(WeChatConstants.APP_ID);
            }
            uniJSCallback = callback;
            // The resulting code comes back through WXEntryActivity and WxLoginManager to
            // onLoginResponse.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "diao_yu_weixin_login";
            wx_api.sendReq(req);
        }
    }


    @Override
    public void onResponse(Context context, BaseResp resp) {
        JSONObject object = new JSONObject();
        // Flattens the response into one string; for example, errCode 0 with null errStr and
        // transaction gives "errCode:0,errStr:null,transaction:null,openId:…".
        object.put("text","errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction + ",openId:" + resp.openId);
        //支付微信 客户端返回
        if (uniJSCallback != null) {
            uniJSCallback.invoke(object);
        }
        // Cleared after one delivery, so a later response cannot reach a finished request.
        uniJSCallback = null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without extras are ignored and leave the stored callback in place.
        if (data == null || data.getExtras() == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("text",data.getExtras().getString("pay_result"));
        if (uniJSCallback != null) {
            uniJSCallback.invoke(object);
        }
        uniJSCallback = null;
    }


    @Override
    public void destroy() {
        // Dropping both singleton listeners keeps them from calling back into this destroyed
        // module.
        UnifyPayPlugin.getInstance(mUniSDKInstance.getContext()).clean();
        WxLoginManager.getInstance().clean();
        uniJSCallback = null;
    }
}
