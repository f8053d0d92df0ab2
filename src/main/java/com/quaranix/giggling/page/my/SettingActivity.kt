/*
 * Shows the settings screen. It loads the current user's info into `data` and fetches it again
 * whenever a REFRESH_MY event arrives on RxBus. Each settings row opens its own screen. The
 * real-name row reads that fetched state, so it does nothing until the first user_info reply has
 * set `data`. Signing out clears the stored token and sign values, clears the activity stack and
 * opens the login screen.
 */
package com.quaranix.giggling.page.my

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.rxbus.RxBus
import com.luck.picture.lib.tools.SPUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.entity.UserInfoEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.login.LoginActivity
import com.quaranix.giggling.store.PreferenceUtil
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import org.jetbrains.anko.startActivity
import unnamed.ActivityStack

class SettingActivity : BaseActivity() {
    lateinit var data: UserInfoEntity.UserInfo//要为空的情况
    override fun getContentView(): Int = R.layout.activity_setting

    override fun initView() {

        findViewById<TextView>(R.id.build_number).text = SPUtils.getInstance().getString("vername")

        getUserInfo()
        // This subscription is keyed to this activity, and onDestroy unregisters it.
        RxBus.getDefault().subscribe(this, Global.REFRESH_MY, object : RxBus.Callback<String>() {
            override fun onEvent(t: String) {
                getUserInfo()
            }
        })
        initClick()
    }

    private fun initClick() {
        findViewById<LinearLayout>(R.id.setting_shiming).click {
            // The guard keeps a tap from reading the lateinit before the first successful fetch,
            // so an early tap is ignored.
            if (::data.isInitialized) {
                // Only an is_real of "2" opens AuthenticationActivity; any other value shows a
                // toast instead.
                if (data.is_real.equals("2"))
                    startActivity<AuthenticationActivity>()
                else{
                    ToastUtil.showToast(this,"你已实名认证")
                }

            }
        }
        findViewById<LinearLayout>(R.id.setting_about).click {
            startActivity<AboutPlatformActivity>()
        }
        findViewById<LinearLayout>(R.id.setting_pwd).click {
            startActivity<ResetPwdActivity>("title" to "修改密码")

        }
        findViewById<LinearLayout>(R.id.setting_child).click {
            startActivity<AboutDetailActivity>("name" to "未成年人保护")

        }
        findViewById<LinearLayout>(R.id.caoz_layout).click {
            startActivity<CaoZuoShouCeActivity>()
        }
        findViewById<LinearLayout>(R.id.setting_hei).click {
            startActivity<HeiActivity>()
        }
        findViewById<Button>(R.id.sign_out).click {
            PreferenceUtil.clear("token")
            PreferenceUtil.clear("sign")
            ActivityStack.getScreenManager().clearAllActivity()
            startActivity<LoginActivity>()
        }
    }

    fun getUserInfo() {
        // On success each fetch overwrites `data`. On error `data` keeps its last value or stays
        // unset. Either the error callback or the completion callback hides the loading indicator.
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.user_info("asdaklsdfd", "")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    data = it.data.user_info
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here ends the REFRESH_MY callback, so no fetch starts after the activity
        // is gone.
        RxBus.getDefault().unregister(this)
    }
}
