/*
 * Drives every module call end to end under Robolectric, printing what each call hands to a paying
 * app and what each callback receives. openPage runs the app-start hook and gives the module a
 * page backed by a started Activity. installAlipay and installWeChat make the shadow package
 * manager find the paying apps. Each call is followed by the helper that plays the matching
 * answer, so a call must be made before its answer is played. UnionPayModuleTest reuses these
 * static helpers through a static import.
 */
package com.quavovik.unionpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.quavovik.unionpay.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Does the uni-app host's part under Robolectric: starts the app, opens a page with the module,
 * stands for the device and plays the paying apps' answers. Payments here answer unpaid.
 * Run it with: mvn test -Dtest=UnionPayExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnionPayExample {
    /**
     * The same token goes into the answer bundle under "wx_token_key" and into the message args,
     * so both carry one value.
     */
    static final String WX_TOKEN = "com.tencent.mm.openapi.token";

    /** The host starts the app, opens a page and gives the module the page's instance. */
    static UnionPayModule openPage() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the module's app-start hook the way the host does, before any page or call.
        new UnionPay_AppProxy().onCreate(app);
        UnionPayModule module = new UnionPayModule();
        // setup() creates, starts and resumes the Activity. unionPayAnswers casts this context
        // back to Activity to read what was started for a result.
        module.mUniSDKInstance = new AbsSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        return module;
    }

    /** The device: Alipay opens alipays:// links; WeChat is installed with the signature its SDK checks. */
    static void installAlipay() {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.alipay.app";
        alipay.activityInfo.name = "com.alipay.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
    }

    static void installWeChat() throws Exception {
        // Reads the SDK's private expected signature by reflection, so the installed package
        // passes the SDK's signature check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** What the plugin handed to a paying app last, or null. */
    static Intent sent() {
        // getNextStartedActivity takes the intent off the queue, so each call returns the next
        // newer start, and null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Each value is added to got in arrival order, so tests can compare the whole list, which
     * checks both the values and their count.
     */
    static UniJSCallback callback(String name, List<Object> got) {
        return data -> {
            System.out.println(name + " callback: " + data);
            got.add(data);
        };
    }

    /** Alipay's return link opens the plugin's callback page. */
    static void alipayReturns(String link) {
        // The return link becomes the intent of the callback activity. Tests expect the pending
        // callback to receive {"text": link}.
        Robolectric.buildActivity(AlipayMiniProgramCallbackActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }

    static WXLaunchMiniProgram.Resp payResp(int errCode) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = errCode;
        // Any code other than 0 reads as "cancelled". For example, payResp(0) gives errStr "paid",
        // and payResp(-2) gives "cancelled".
        resp.errStr = errCode == 0 ? "paid" : "cancelled";
        resp.transaction = "tx1";
        resp.openId = "openid1";
        return resp;
    }

    /** WeChat answers through its SDK's own channel, which opens wxapi.WXEntryActivity. */
    static void weChatAnswers(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // Writes the response fields into the bundle, so the entry activity can rebuild the
        // response from the intent.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", WX_TOKEN);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.token = WX_TOKEN;
        args.content = "answer";
        args.bundle = bundle;
        // Drops earlier queued starts, such as the pay request itself, so that sent() below
        // returns the intent that MMessageActV2.send starts.
        shadowOf(app).clearNextStartedActivities();
        // The wrapper reports com.tencent.mm as its package, so the message goes out as if WeChat
        // sent it, while the activity still starts through the application.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // Delivers the answer by creating WXEntryActivity with the intent WeChat's channel just
        // started.
        Robolectric.buildActivity(WXEntryActivity.class, sent()).setup();
    }

    /** The UnionPay control's result, handed by the host to the module. */
    static void unionPayAnswers(UnionPayModule module, String payResult) {
        // The UnionPay control stub starts for a result from the page Activity with request code
        // 10. This call takes that start off the queue and reuses its code.
        IntentForResult started = shadowOf((Activity) module.mUniSDKInstance.getContext()).getNextStartedActivityForResult();
        // Answers as the control does: RESULT_OK with the outcome in the "pay_result" extra.
        module.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("pay_result", payResult));
    }

    static void print(String call, Intent intent) {
        System.out.println(call + " handed to paying app: " + intent + " " + intent.getExtras());
    }

    @Test
    public void run() throws Exception {
        UnionPayModule module = openPage();
        installAlipay();
        installWeChat();
        List<Object> got = new java.util.ArrayList<>();
        // One order serves all three app payments. For channel "01", the plugin keeps its appId.
        JSONObject order = JSONObject.parseObject("{\"appId\":\"wx0example\",\"orderId\":\"E1001\",\"amount\":100}");

        // Each call is answered before the next one starts, and every answer here is a cancel.
        module.callAliPay(order, callback("callAliPay", got));
        print("callAliPay", sent());
        alipayReturns("unionpay://alipay/return?orderId=E1001&status=cancelled");

        module.callAliPayMiniProgram(order, callback("callAliPayMiniProgram", got));
        print("callAliPayMiniProgram", sent());
        alipayReturns("unionpay://alipay/mini?orderId=E1001&status=cancelled");

        module.callWeChatPay(order, callback("callWeChatPay", got));
        print("callWeChatPay", sent());
        weChatAnswers(payResp(BaseResp.ErrCode.ERR_USER_CANCEL));

        module.callCloudQuickPay(JSONObject.parseObject("{\"tn\":\"TN20261217\"}"), callback("callCloudQuickPay", got));
        // UnionPay's request is started from the page Activity, not the application. peek leaves
        // it queued, so unionPayAnswers can still take it.
        print("callCloudQuickPay", shadowOf((Activity) module.mUniSDKInstance.getContext()).peekNextStartedActivity());
        unionPayAnswers(module, "cancel");

        module.callWeChatLogin(callback("callWeChatLogin", got));
        print("callWeChatLogin", sent());
        SendAuth.Resp login = new SendAuth.Resp();
        // The login answer carries only an authorization code.
        login.code = "CODE-E1001";
        weChatAnswers(login);

        // Closes the page as the host does. The count printed is the number of callback
        // invocations that arrived before this point.
        module.destroy();
        System.out.println("page closed; callbacks answered: " + got.size());
    }
}
