/*
 * Hosts the two home tabs and forwards show and hide changes to the video page. initView connects
 * a HomeAdapter to the view_pager ViewPager and links the tabs TabLayout to it. onHiddenChanged
 * then drives the page at adapter index 0. initView must run before onHiddenChanged, because
 * sectionsAdapter is lateinit.
 */
package com.quaranix.giggling.page.home

import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.quaranix.giggling.R
import com.quaranix.giggling.utils.ext.clickLogin

import org.jetbrains.anko.startActivity

import unnamed.BaseFragment

class HomeFragment : BaseFragment() {

    lateinit var sectionsAdapter: HomeAdapter
    /**
     * Decides whether playe(false) is called when this fragment becomes visible on the first tab;
     * it is set from outside through setCanPause.
     */
    @JvmField var canPause = false
    fun setCanPause(canPause: Boolean) { this.canPause = canPause }

    override fun getContentView(): Int {
        return R.layout.fragment_home
    }

    override fun initView() {
        super.initView()
        sectionsAdapter = HomeAdapter(requireContext(), childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = sectionsAdapter
        requireView().findViewById<ViewPager>(R.id.view_pager).setCurrentItem(0, true)
        val tabs: TabLayout = requireView().findViewById(R.id.tabs)
        tabs.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.view_pager))

        requireView().findViewById<TextView>(R.id.task_btn).clickLogin {
            requireContext().startActivity<TaskListActivity>("user_id" to "")
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        (sectionsAdapter.getFragment() as HomeVideoFragment).setHiden(!hidden)
        // Visibility drives playe only while the first tab is selected; on any other tab, hiding
        // just calls setPlayerCanResume(false) on the video page.
        if (requireView().findViewById<TabLayout>(R.id.tabs).selectedTabPosition == 0) {
            if (!hidden) {//fragment 可见 是否播放
                if (sectionsAdapter.getFragment() != null) {
                    if (canPause) {
                        (sectionsAdapter.getFragment() as HomeVideoFragment).playe(false)
                    }
                }

            } else {//fragment 不可见 停止播放
                if (sectionsAdapter.getFragment() != null) {
                    (sectionsAdapter.getFragment() as HomeVideoFragment).playe(true)
                }
            }
        } else {
            if (hidden) {
                (sectionsAdapter.getFragment() as HomeVideoFragment).setPlayerCanResume(false)
            }

        }


    }
}
