/*
 * Hosts the two task tabs: MyTaskAdapter fills the pager, and the tab strip is linked to the pager
 * and takes its labels from the adapter's page titles.
 */
package com.quaranix.giggling.page.my

import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity

import kotlinx.android.synthetic.main.activity_my_task_list.*

class MyTaskListActivity : BaseActivity() {
    lateinit var sectionsAdapter: MyTaskAdapter

    override fun getContentView(): Int {
        return R.layout.activity_my_task_list
    }

    override fun initView() {
        sectionsAdapter = MyTaskAdapter(this, supportFragmentManager)
        view_pager.adapter = sectionsAdapter
        view_pager.setCurrentItem(0, true)
        tabs.setupWithViewPager(view_pager)
    }
}
