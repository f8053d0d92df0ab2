/*
 * Shows the user's earnings: a balance label and two record tabs that share one frame layout. The
 * balance comes first from the launching intent and is then reloaded from the user-info API on
 * every resume. initView reads the extras, builds both fragments and opens tab 0. tab() adds each
 * fragment once and afterwards only shows or hides it. When type is "1", the withdraw button is
 * hidden and the second tab is blocked.
 */
package com.quaranix.giggling.page.my

import android.view.View

import androidx.fragment.app.Fragment

import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.MyUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils

import kotlinx.android.synthetic.main.activity_my_account_activitiy.*

import org.jetbrains.anko.startActivity

/**
 * 我的收益
 */
class MyAccountActivity : BaseActivity() {
    lateinit var type: String
    lateinit var ali_user_id: String
    var money = ""

    private val mFragments = ArrayList<Fragment>()

    /**
     * -1 means no tab is shown yet, so the first tab() call has nothing to hide.
     */
    private var currentTabIndex = -1

    override fun initView() {
        // A missing extra becomes the text "null", not an empty string, because toString is called
        // on the nullable result.
        type = intent.getStringExtra("type").toString()
        ali_user_id = intent.getStringExtra("ali_user_id").toString()
        money = intent.getStringExtra("money").toString()
        price.text = money
        if (type == "1") {
            btn_submit.visibility = View.GONE
        }
        mFragments.add(WithdrawalsRecordFragment(type))
        mFragments.add(IncomeRecordFragment(type))
        tab(0)
        initClick()
    }

    private fun initClick() {
        rb_left.click {
            tab(0)
        }

        rb_right.click {
            if (type == "1") {
                ToastUtil.showToast(this, "请去公司公账查看")
                return@click
            }
            tab(1)
        }

        btn_submit.click {
            // With no linked id, the authorization flow runs first; only a non-empty id opens the
            // withdrawal screen with the current balance.
            if (ali_user_id == "") {
                MyUtils.zfbSQ(this, compositeDisposable) {
                    ali_user_id = "123456"
                }
            } else {
                startActivity<TiXianActivity>("money" to money)
            }
        }
    }


    /**
     * 获取个人信息
     */
    fun getUserInfo() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.user_info
                ("asdaklsdfd", "")
                .compose(RxScheduler.Obs_io_main())
                .subscribe(
                    {
                        money = it.data.user_info.user_money
                        price.text = money
                    },
                    {
                        ErrorUtils.chuliError(it, this)
                        hideLoading()
                    },
                    {
                        hideLoading()
                    }
                )
        )
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes money and the label each time the user returns, for example
        // after the withdrawal screen closes.
        getUserInfo()
    }

    private fun tab(index: Int) {
        val ts = supportFragmentManager.beginTransaction()
        // An out-of-range or already-current index leaves the screen unchanged; the transaction
        // opened above is then never committed.
        if (index < 0 || index >= mFragments.size) {
            return
        }
        if (currentTabIndex == index) {
            return
        }
        // Example: switching from 0 to 1 adds the second fragment on first use, shows it, hides
        // fragment 0, commits and stores 1. Hiding instead of replacing keeps each fragment's
        // state.
        if (!mFragments[index].isAdded) {
            ts.add(R.id.account_frameLayout, mFragments[index])
        }
        ts.show(mFragments[index])
        if (currentTabIndex >= 0) {
            ts.hide(mFragments[currentTabIndex])
        }
        ts.commit()
        currentTabIndex = index
    }

    override fun getContentView(): Int {
        return R.layout.activity_my_account_activitiy
    }
}
