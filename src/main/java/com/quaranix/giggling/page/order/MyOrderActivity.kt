/*
 * Hosts the order pages. It reads the "type" extra and the optional "zfb" extra from the launching
 * intent, then binds an OrderTitleAdapter built with that type to the pager and the tab layout.
 */
package com.quaranix.giggling.page.order

import android.text.TextUtils

import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import kotlinx.android.synthetic.main.activity_my_order.*

class MyOrderActivity : BaseActivity() {

    private var type = ""
    private var zfb = ""
    override fun getContentView(): Int {
        return R.layout.activity_my_order
    }

    override fun initView() {
        // If the extra is absent, toString on null yields the text "null".
        type = intent.getStringExtra("type").toString()
        // zfb keeps "" unless a non-empty extra was passed.
        if (!TextUtils.isEmpty(intent.getStringExtra("zfb"))){
            zfb = intent.getStringExtra("zfb").toString()
        }
        val sectionsPagerAdapter = OrderTitleAdapter(supportFragmentManager,type)
        pager.adapter = sectionsPagerAdapter
        pager.setCurrentItem(0, true)
        tab.setupWithViewPager(pager)
    }
}
