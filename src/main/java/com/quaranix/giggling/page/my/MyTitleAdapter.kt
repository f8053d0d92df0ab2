/*
 * Feeds a pager three video-list pages for one member, titled from three string resources. Each
 * page is a MyVideoListFragment built from its position and member_user_id. A page is created only
 * when the fragment manager does not yet hold one for that position. The empty destroyItem keeps
 * visited pages, and only the visible page is resumed.
 */
package com.quaranix.giggling.page.my

import android.content.Context
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.quaranix.giggling.R

class MyTitleAdapter(private val mContext: Context, fm: FragmentManager?, val member_user_id: String) :
    FragmentPagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    companion object {
        @StringRes
        private val TAB_TITLES = intArrayOf(
            R.string.my_video_title1,
            R.string.my_video_title2,
            R.string.my_video_title3
        )
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Pages are kept instead of being destroyed
    }

    override fun getItem(position: Int): Fragment {
        return MyVideoListFragment(position,member_user_id)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mContext.resources.getString(TAB_TITLES[position])
    }

    override fun getCount(): Int {
        return TAB_TITLES.size
    }
}
