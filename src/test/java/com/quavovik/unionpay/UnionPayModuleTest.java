/*
 * Checks each module call under Robolectric with UnionPayExample's helpers. The tests cover what
 * request reaches the paying app, what the callback gets when the answer returns, the behaviour
 * with no app installed, after destroy, and with stray or repeated answers. Field initializers
 * give each test method a fresh page and a fresh list of callback values. Assertions compare the
 * whole got list, so extra or duplicate answers fail them.
 */
package com.quavovik.unionpay;

import static com.quavovik.unionpay.UnionPayExample.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.quavovik.unionpay.manager.WxLoginManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnionPayModuleTest {
    private final UnionPayModule module = openPage();
    private final List<Object> got = new ArrayList<>();
    /**
     * The order has no amount. For channel "01", the plugin records appId "wx1".
     */
    private final JSONObject order = JSONObject.parseObject("{\"appId\":\"wx1\",\"orderId\":\"T1\"}");

    /**
     * Pay answers reach JavaScript wrapped as {"text": value}.
     */
    private static JSONObject text(String text) {
        return new JSONObject().fluentPut("text", text);
    }

    @Test
    public void aliPayAndMiniProgramAnswerTheReturnLink() {
        installAlipay();
        module.callAliPay(order, callback("aliPay", got));
        Intent request = sent();
        // The Alipay app payment uses channel "02" and passes the order's JSON text unchanged as
        // payData.
        assertEquals("02", request.getStringExtra("payChannel"));
        assertEquals(order.toString(), request.getStringExtra("payData"));
        alipayReturns("app://alipay?r=1");
        module.callAliPayMiniProgram(order, callback("mini", got));
        assertEquals("04", sent().getStringExtra("payChannel"));
        alipayReturns("app://alipay?r=2");
        // Both return links come back untouched, in order: r=1 for the first call and r=2 for the
        // second.
        assertEquals(List.of(text("app://alipay?r=1"), text("app://alipay?r=2")), got);
    }

    @Test
    public void weChatPayAnswersWeChatsResponse() throws Exception {
        installWeChat();
        module.callWeChatPay(order, callback("wxPay", got));
        assertEquals("01", sent().getStringExtra("payChannel"));
        weChatAnswers(payResp(0));
        // The response fields are joined as name:value pairs in this order, separated by commas.
        // payResp(0) gives errCode 0, errStr paid, transaction tx1 and openId openid1.
        assertEquals(List.of(text("errCode:0,errStr:paid,transaction:tx1,openId:openid1")), got);
    }

    @Test
    public void cloudQuickPayAnswersThePayResult() {
        module.callCloudQuickPay(JSONObject.parseObject("{\"tn\":\"TN1\"}"), callback("quick", got));
        // Peeks, so unionPayAnswers can still take this start and its request code.
        Intent started = shadowOf((Activity) module.mUniSDKInstance.getContext()).peekNextStartedActivityForResult().intent;
        assertEquals("TN1", started.getStringExtra("tn"));
        unionPayAnswers(module, "success");
        // The pay_result extra is passed through as text.
        assertEquals(List.of(text("success")), got);
    }

    @Test
    public void weChatLoginAnswersTheCode() throws Exception {
        installWeChat();
        module.callWeChatLogin(callback("login", got));
        SendAuth.Req req = new SendAuth.Req();
        // Rebuilds the login request from the extras sent to WeChat, to check the requested scope.
        req.fromBundle(sent().getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "C1";
        weChatAnswers(resp);
        // Unlike pay answers, the login answer is {"code": value}.
        assertEquals(List.of(new JSONObject().fluentPut("code", "C1")), got);
    }

    /**
     * After destroy, neither the pending quick-pay result nor the login listener may reach a
     * callback.
     */
    @Test
    public void destroyDropsListenersAndCallback() throws Exception {
        installWeChat();
        module.callWeChatLogin(callback("login", got));
        module.callCloudQuickPay(JSONObject.parseObject("{\"tn\":\"TN1\"}"), callback("quick", got));
        module.destroy();
        unionPayAnswers(module, "success");
        assertTrue(got.isEmpty());
        assertNull(WxLoginManager.getInstance().getListener());
    }

    @Test
    public void missingAppsShowToastAndSendNothing() {
        module.callAliPay(order, callback("aliPay", got));
        assertEquals("手机没有安装支付宝APP", ShadowToast.getTextOfLatestToast());
        assertNull(sent());
        module.callWeChatPay(order, callback("wxPay", got));
        assertEquals("手机没有安装微信APP", ShadowToast.getTextOfLatestToast());
        // Both WeChat toasts share one text. Resetting makes the next check prove that login
        // showed its own toast.
        ShadowToast.reset();
        module.callWeChatLogin(callback("login", got));
        assertEquals("手机没有安装微信APP", ShadowToast.getTextOfLatestToast());
        // null here means that neither WeChat pay nor login started anything.
        assertNull(sent());
    }

    @Test
    public void answersOnlyOnceAndOnlyWhatIsMeant() throws Exception {
        installAlipay();
        module.callAliPay(order, callback("aliPay", got));
        // A stray plugin result for channel "wx" arrives while an Alipay call is pending, and must
        // not answer it.
        UnifyPayPlugin.getInstance(module.mUniSDKInstance.getContext()).getListener().onResult("wx", "x");
        module.callCloudQuickPay(JSONObject.parseObject("{\"tn\":\"TN1\"}"), callback("quick", got));
        // A cancelled result with no data, and one without pay_result, must both leave the
        // quick-pay callback unanswered.
        module.onActivityResult(10, Activity.RESULT_CANCELED, null);
        module.onActivityResult(10, Activity.RESULT_CANCELED, new Intent());
        assertTrue(got.isEmpty());
        installWeChat();
        module.callWeChatPay(order, callback("wxPay", got));
        weChatAnswers(payResp(-2));
        // A repeated WeChat answer must not reach the callback a second time, so got holds exactly
        // one value.
        weChatAnswers(payResp(-2));
        assertEquals(1, got.size());
    }
}
