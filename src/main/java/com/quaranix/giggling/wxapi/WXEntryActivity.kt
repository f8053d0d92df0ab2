/*
 * Finishes this callback activity each time it resumes, right after the superclass's onResume
 * runs.
 */
package com.quaranix.giggling.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity(){

    /**
     * 回到前台后直接关闭
     */
    override fun onResume() {
        super.onResume()
        finish()
    }

}
