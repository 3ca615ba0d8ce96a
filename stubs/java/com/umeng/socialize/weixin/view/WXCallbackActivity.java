// Stand-in (stubs/) for the Umeng WeChat callback screen: a plain Activity with no extra behaviour.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
