/*
 * Feeds the task-list pager two fixed MyTaskFragment pages, built once with the arguments 0 and 1
 * and titled from two string resources. The page count comes from the title array, so it must
 * match the size of the fragment list. Only the visible page is resumed, and the empty destroyItem
 * keeps pages that have been left.
 */
package com.quaranix.giggling.page.my

import android.content.Context
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.quaranix.giggling.R

import unnamed.BaseFragment

class MyTaskAdapter(private val mContext: Context, fm: FragmentManager?) :
    FragmentPagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    val fragments: ArrayList<BaseFragment> = ArrayList()

    companion object {
        @StringRes
        private val TAB_TITLES = intArrayOf(
            R.string.task_my_f,
            R.string.task_my_j
        )
    }

    init {
        fragments.add(MyTaskFragment(0))
        fragments.add(MyTaskFragment(1))
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Pages are kept instead of being destroyed
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mContext.resources.getString(TAB_TITLES[position])
    }

    override fun getCount(): Int {
        return TAB_TITLES.size
    }

    /**
     * Returns the page built with argument 0.
     */
    fun getFragment(): BaseFragment{
       return fragments[0]
    }
}
