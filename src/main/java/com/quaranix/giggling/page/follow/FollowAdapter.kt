/*
 * Feeds a three-page pager made of two FollowVideoFragment instances, built with 0 and 1, and a
 * fans list. Each page is titled by the string resource at the same index in TAB_TITLES. All
 * fragments are built once in init, and both getItem and getFragment index into that one list.
 */
package com.quaranix.giggling.page.follow

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.quaranix.giggling.R
import unnamed.BaseFragment

class FollowAdapter(
    private val mContext: Context,
    fm: FragmentManager?
) : FragmentPagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    val fragments = ArrayList<BaseFragment>()

    init {
        fragments.add(
            FollowVideoFragment(0)
        )
        fragments.add(
            FollowVideoFragment(1)
        )
        fragments.add(
            FollowFenShiFragment()
        )
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }


    /**
     * The count comes from TAB_TITLES, so that array must stay the same length as fragments, or
     * getItem goes out of range.
     */
    override fun getCount(): Int {
        return TAB_TITLES.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mContext.resources.getString(TAB_TITLES[position])
    }

    /**
     * The body is empty, so pages that leave the screen are never detached and keep their
     * fragments and views.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}

    fun getFragment(position: Int): BaseFragment {
        return fragments[position]
    }

    companion object {
        @StringRes
        private val TAB_TITLES = intArrayOf(R.string.my_follow_title1, R.string.my_follow_title2, R.string.my_follow_title3)
    }
}
