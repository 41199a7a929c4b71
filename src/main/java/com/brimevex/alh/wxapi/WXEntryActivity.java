/*
 * Declares the WeChat callback activity, adding nothing to the Umeng base class it inherits.
 */
package com.brimevex.alh.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
