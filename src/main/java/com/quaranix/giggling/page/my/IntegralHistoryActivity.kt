/*
 * Hosts the integral history screen, which only sets its layout and does no view setup.
 */
package com.quaranix.giggling.page.my

import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity

//积分记录
class IntegralHistoryActivity : BaseActivity() {
    override fun getContentView(): Int {
        return R.layout.activity_integral_history
    }

    override fun initView() {
    }
}
