/*
 * Shows three manual links, each opening AboutDetailActivity with a "name" extra that names a
 * manual: buyer operations, merchant onboarding or agent onboarding. The unused View parameter
 * fits the signature of click handlers bound by name in a layout.
 */
package com.quaranix.giggling.page.my

import android.content.Intent
import android.view.View
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity

class CaoZuoShouCeActivity : BaseActivity() {

    override fun getContentView(): Int {
        return R.layout.activity_cao_zuo_shou_ce
    }

    override fun initView() {

    }

    fun user_ruleb(view: View) {
        startActivity(Intent(this, AboutDetailActivity::class.java).putExtra("name", "买家操作手册"))
    }

    fun user_introduceb(view: View) {
        startActivity(Intent(this, AboutDetailActivity::class.java).putExtra("name", "商家入驻手册"))
    }

    fun user_to_examineb(view: View) {
        startActivity(Intent(this, AboutDetailActivity::class.java).putExtra("name", "代理入驻手册"))
    }

}
