// Stand-in for Umeng share's WXCallbackActivity: not the library; written from this app's calls.
// The screen WeChat would return to; here it is a plain Activity for the app's WXEntryActivity to extend.
package com.umeng.socialize.weixin.view

import android.app.Activity

open class WXCallbackActivity : Activity()
