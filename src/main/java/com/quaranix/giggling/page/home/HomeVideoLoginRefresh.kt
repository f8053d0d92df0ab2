package com.quaranix.giggling.page.home

import com.quaranix.giggling.store.PreferenceUtil

/**
 * 已登录时上报观看视频
 */
class HomeVideoLoginRefresh(private val homeFragment: HomeVideoFragment) : () -> Unit {
    override fun invoke() {
        // Only reports when a stored token is neither null nor empty.
        if (PreferenceUtil.loadToken() != null && PreferenceUtil.loadToken() != "")
            homeFragment.lookVideo()
    }
}
