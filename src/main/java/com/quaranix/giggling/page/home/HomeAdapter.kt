/*
 * Supplies the home ViewPager with two pages built once in the constructor: HomeVideoFragment at
 * index 0 and HomeGoodsListFragment at index 1. Their titles come from the two string resources in
 * TAB_TITLES. getCount reads TAB_TITLES while getItem reads fragments, so both must keep the same
 * length and order.
 */
package com.quaranix.giggling.page.home

import android.content.Context
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.quaranix.giggling.R

import unnamed.BaseFragment

class HomeAdapter(private val mContext: Context, fm: FragmentManager?) : FragmentPagerAdapter(fm!!,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val fragments = arrayListOf<BaseFragment>()

    init {
        fragments.add(HomeVideoFragment())
        fragments.add(HomeGoodsListFragment())
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mContext.resources.getString(TAB_TITLES[position])
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Pages are kept alive; nothing is destroyed here.
    }

    override fun getCount(): Int {
        return TAB_TITLES.size
    }

    /**
     * Always returns index 0, the HomeVideoFragment, which HomeFragment casts to that type.
     */
    fun getFragment(): BaseFragment {
        return fragments.get(0)
    }

    companion object {

        @StringRes
        private val TAB_TITLES = intArrayOf(R.string.home_title1, R.string.home_title2)
    }
}
