/*
 * Supplies the order pager with one MyOrderFragment per tab. Both the page count and the titles
 * come from TAB_TITLES, so there are five tabs.
 */
package com.quaranix.giggling.page.order

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * fm!! throws if no fragment manager is passed.
 */
class OrderTitleAdapter(fm: FragmentManager?,val type: String) :
    FragmentPagerAdapter(fm!!, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    companion object {
        private val TAB_TITLES = arrayListOf(
            "全部",
            "待付款",
            "待发货",
            "待收货",
                "已收货"
        )
    }

    /**
     * The position goes to the fragment together with type, and the tab title at that same index
     * describes the page.
     */
    override fun getItem(position: Int): Fragment {
        return MyOrderFragment(position,type)
    }
    override fun getPageTitle(position: Int): CharSequence? {
        return TAB_TITLES.get(position)
    }


    override fun getCount(): Int {
        return TAB_TITLES.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    }
}
