package com.quaranix.giggling.page.home

import com.quaranix.giggling.store.PreferenceUtil

/**
 * 已登录时刷新列表
 */
class HomeVideoLoginRefresh(private val homeFragment: HomeVideoFragment) : () -> Unit {
    override fun invoke() {
        // Only refreshes when a stored token is neither null nor empty.
        if (PreferenceUtil.loadToken() != null && PreferenceUtil.loadToken() != "")
            homeFragment.agent_store_list()
    }
}
