/*
 * Receives the responses WeChat sends back to the app, routes each to the right holder, then
 * closes. Login responses carry a code that goes to the WxLoginManager listener. Mini-program
 * launch responses, which carry payment results, go to the UnifyPayPlugin WeChat listener. The API
 * object uses the app id held by the plugin, and onNewIntent re-runs handleIntent so a reused
 * activity still delivers its new response.
 */
package com.quavovik.unionpay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovik.unionpay.R;
import com.quavovik.unionpay.manager.WxLoginManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	private static final String TAG = "debug";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "WXEntryActivity --- onCreate");
		setContentView(R.layout.activity_wxpay_entry);
		api = WXAPIFactory.createWXAPI(this, UnifyPayPlugin.getInstance(this).getAppId());
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "WXEntryActivity --- onNewIntent");
		// The intent is replaced first, so getIntent returns the new response rather than the one
		// the activity was created with.
		setIntent(intent);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Log.d(TAG, "WXEntryActivity --- onReq");
	}

	@Override
	public void onResp(BaseResp baseResp) {
		System.out.println("WXEntryActivity --- onResp");
		//微信登陆
		if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			Toast.makeText(this, "登陆回调", Toast.LENGTH_SHORT).show();
			// The type check above guarantees this is a SendAuth.Resp. With no listener set, the
			// code is dropped.
			SendAuth.Resp rep = (SendAuth.Resp) baseResp;
			if (WxLoginManager.getInstance().getListener() != null) {
				WxLoginManager.getInstance().getListener().onLoginResponse(rep.code);
			}
		//微信支付和小程序
		} else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			// Only the launch response's extMsg and status fields are logged; the raw response is
			// what gets forwarded.
			WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
			System.out.println("onResp   ---   " + launchMiniProResp.extMsg);
			String msg = "onResp   ---   " + "errStr：" + baseResp.errStr + " --- errCode： " + baseResp.errCode + " --- transaction： " + baseResp.transaction + " --- openId：" + baseResp.openId + " --- extMsg：" + launchMiniProResp.extMsg;
			System.out.println(msg);
			//微信支付
            if (UnifyPayPlugin.getInstance(this).getWXListener() != null) {
                UnifyPayPlugin.getInstance(this).getWXListener().onResponse(this, baseResp);
            }
		}
		// The activity closes after any response type, including ones neither branch handles.
		finish();
	}
}
