/*
 * Supplies the two message tabs: each position becomes a MessageContentFragment with that index,
 * titled from TAB_TITLES.
 */
package com.quaranix.giggling.page.message

import android.content.Context

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.quaranix.giggling.R

class MyMessageAdapter (private val mContext: Context, fm: FragmentManager?) : FragmentPagerAdapter(fm!!,
    BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // Position 0 gives the interaction list and position 1 the chat list, following
        // MessageContentFragment's index rule.
        return MessageContentFragment(position)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mContext.resources.getString(TAB_TITLES[position])
    }

    override fun getCount(): Int {
        // TAB_TITLES sets both the page count and the title order.
        return TAB_TITLES.size
    }

    companion object {
        @StringRes
        private val TAB_TITLES = intArrayOf(
            R.string.my_msg_title1,R.string.my_msg_title2

        )
    }
}
