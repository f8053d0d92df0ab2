/*
 * Calls the activity's lookVideo only when the stored token is neither null nor empty.
 */
package com.quaranix.giggling.page.home

import com.quaranix.giggling.store.PreferenceUtil

class LoadTokenAction(private val activity: VideoListActivity) : () -> Unit {
    override fun invoke() {
        // 已登录时请求
        if (PreferenceUtil.loadToken() != null && PreferenceUtil.loadToken() != "")
            activity.lookVideo()
    }
}
