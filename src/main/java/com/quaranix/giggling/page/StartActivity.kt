/*
 * Shows a welcome image under a five-second circular countdown, then opens MainActivity and
 * finishes itself. It leaves either when the countdown reports progress 0 or when the user taps
 * the countdown view, whichever comes first. Before that, it saves the current version name in
 * shared preferences under "vername".
 */
package com.quaranix.giggling.page

import android.graphics.Color
import com.bumptech.glide.Glide
import com.luck.picture.lib.tools.SPUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.utils.UpdateManager
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.CircleProgressbar
import kotlinx.android.synthetic.main.activity_start.*
import org.jetbrains.anko.startActivity

/**
 *欢迎页
 */
class StartActivity : BaseActivity() {
    override fun initView() {

        SPUtils.getInstance().put("vername", UpdateManager.getVerName(this))
        Glide.with(this).load(R.drawable.welcome).into(images)
        tv_red_skip.setOutLineColor(Color.parseColor("#65000000"))
        tv_red_skip.setOutLineWidth(0)
        tv_red_skip.setInCircleColor(Color.parseColor("#65000000"))
        tv_red_skip.setTimeMillis((1000 * 5).toLong()) //设置倒计时总时间
        // Progress 0 marks the end of the five seconds and leads to the same navigation as a tap
        // on the countdown view.
        tv_red_skip.setCountdownProgressListener(1, object : CircleProgressbar.OnCountdownProgressListener {
            override fun onProgress(what: Int, progress: Int) {
                if (progress == 0) {
                    startActivity<MainActivity>()
                    finish()
                }
            }
        })
        // The countdown starts only after the colours, duration and listener are set.
        tv_red_skip.reStart()
        tv_red_skip.click {
            startActivity<MainActivity>()
            finish()
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_start
    }

}
