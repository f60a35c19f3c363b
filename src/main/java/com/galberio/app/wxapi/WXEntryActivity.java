/*
 * Declares no members; all WeChat OAuth callback behavior is inherited from AbsWXCallbackActivity.
 */
package com.galberio.app.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity
{
    // 调用第三方登陆时，结果处理、数据返回的页面
}
