/*
 * Hosts a tabbed pager whose pages come from FollowAdapter, and passes this fragment's hide and
 * show changes to the selected page through playe. initView must run before onHiddenChanged,
 * because that method reads the lateinit sectionsAdapter.
 */
package com.quaranix.giggling.page.follow

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.quaranix.giggling.R

import unnamed.BaseFragment

class FollowFragment : BaseFragment() {
    lateinit var sectionsAdapter: FollowAdapter
    /**
     * Gates only the shown case in onHiddenChanged, while hiding calls playe regardless.
     */
    @JvmField var canPause = false
    fun setCanPause(canPause: Boolean) { this.canPause = canPause }

    override fun getContentView(): Int {
        return R.layout.fragment_follow
    }

    override fun initView() {
        super.initView()
        // The child fragment manager makes the pages owned by this fragment rather than by the
        // activity.
        sectionsAdapter = FollowAdapter(requireContext(), childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = sectionsAdapter
        requireView().findViewById<ViewPager>(R.id.view_pager).setCurrentItem(0, true)
        val tabLayout: TabLayout = requireView().findViewById(R.id.tabs)
        // Linking fills the tabs from the adapter's page titles and keeps the selection in step
        // with the pager.
        tabLayout.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.view_pager))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        val tabLayout: TabLayout = requireView().findViewById(R.id.tabs)
        // The tab at position 2 is left untouched when visibility changes
        if (tabLayout.selectedTabPosition != 2) {
            if (!hidden) {
                if (canPause) {
                    // A null page from getFragment is skipped instead of being cast.
                    if (sectionsAdapter.getFragment(tabLayout.selectedTabPosition) != null) {
                        (sectionsAdapter.getFragment(tabLayout.selectedTabPosition) as FollowVideoFragment).playe(
                            false
                        )
                    }
                }
            } else {
                // For example, hiding with tab 1 selected calls playe(true) on that page, whatever
                // canPause holds.
                if (sectionsAdapter.getFragment(tabLayout.selectedTabPosition) != null) {
                    (sectionsAdapter.getFragment(tabLayout.selectedTabPosition) as FollowVideoFragment).playe(
                        true
                    )
                }
            }
        }
    }

}
