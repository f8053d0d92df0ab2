/*
 * Hosts the message screen: a ViewPager filled by MyMessageAdapter, whose page titles label the
 * linked tabs.
 */
package com.quaranix.giggling.page.message

import com.quaranix.giggling.R

import kotlinx.android.synthetic.main.fragment_message.*

import unnamed.BaseFragment

class MessageFragment:BaseFragment() {
    override fun initView() {
        super.initView()

        // Uses childFragmentManager so the tab fragments are owned by this fragment rather than by
        // the activity.
        val sectionsPagerAdapter = MyMessageAdapter(context!!, childFragmentManager)
        view_pager.adapter = sectionsPagerAdapter
        view_pager.setCurrentItem(0,true)
        tabs.setupWithViewPager(view_pager)
    }

    override fun getContentView(): Int {
        return R.layout.fragment_message
    }
}
