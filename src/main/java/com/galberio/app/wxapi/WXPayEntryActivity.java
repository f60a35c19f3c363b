/*
 * Declares no members; all WeChat payment callback behavior is inherited from
 * AbsWXPayCallbackActivity.
 */
package com.galberio.app.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity 
{
  // 微信支付结果处理页面
}
