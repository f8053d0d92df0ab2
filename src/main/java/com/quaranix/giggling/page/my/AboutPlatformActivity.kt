/*
 * Shows the platform information menu. The build label is filled from the "vername" value held by
 * SPUtils, and each of the eight rows opens AboutDetailActivity with its own displayed text as the
 * "name" extra. AboutDetailActivity picks the page by comparing that text with its fixed titles,
 * so the row texts in the layout act as lookup keys.
 */
package com.quaranix.giggling.page.my

import com.luck.picture.lib.tools.SPUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.utils.ext.click
import kotlinx.android.synthetic.main.activity_about_platform.*

import org.jetbrains.anko.startActivity

class AboutPlatformActivity : BaseActivity() {

    override fun getContentView(): Int {
        return R.layout.activity_about_platform
    }

    override fun initView() {
        // Reads the stored version name on every initView, so the label shows whatever was last
        // saved under "vername".
        build_number.text = SPUtils.getInstance().getString("vername")
        user_protocol.click {
            startActivity<AboutDetailActivity>("name" to user_protocol.text)
        }
        user_rule.click {
            startActivity<AboutDetailActivity>("name" to user_rule.text)
        }
        user_introduce.click {
            startActivity<AboutDetailActivity>("name" to user_introduce.text)
        }
        user_to_examine.click {
            startActivity<AboutDetailActivity>("name" to user_to_examine.text)
        }
        user_to_spshangchuan.click {
            startActivity<AboutDetailActivity>("name" to user_to_spshangchuan.text)
        }
        user_privacy.click {
            startActivity<AboutDetailActivity>("name" to user_privacy.text)
        }
        user_strategy.click {
            startActivity<AboutDetailActivity>("name" to user_strategy.text)
        }
        user_complaint.click {
            startActivity<AboutDetailActivity>("name" to user_complaint.text)
        }
    }

}
