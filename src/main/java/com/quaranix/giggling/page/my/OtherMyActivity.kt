/*
 * Shows another member's profile page, chosen by the member_user_id intent extra. Two fetches fill
 * it: getMyUserInfo makes a user_info call with an empty member id and stores the is_real,
 * identity and ali_user_id flags that the agent-application button and the edit screen read.
 * getUserInfo fetches the viewed member and fills the header views. Following, pull-to-refresh and
 * REFRESH_MY bus events all call getUserInfo again. The RxBus subscription made in initView is
 * released in onDestroy.
 */
package com.quaranix.giggling.page.my

import android.view.View

import com.blankj.rxbus.RxBus
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.entity.UserInfoEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.message.ChatActivity
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.MyUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_other_my.*

import org.jetbrains.anko.startActivity

class OtherMyActivity : BaseActivity(),OnRefreshListener {
    override fun initView() {
        // A missing extra yields null, and toString turns it into the text "null", so
        // member_user_id is never null here.
        member_user_id =intent.getStringExtra("member_user_id").toString()
        smartRefreshLayout.setEnableLoadMore(false)

        smartRefreshLayout.setOnRefreshListener(this)
        // The tab adapter gets the member id, so the id must be read first.
        val adapter = MyTitleAdapter(this, supportFragmentManager,member_user_id)
        view_pager.adapter = adapter
        view_pager.setCurrentItem(0, true)
        tabs.setupWithViewPager(view_pager)
        // The two requests run at the same time and may finish in either order; initClick does not
        // wait for them.
        getMyUserInfo()
        getUserInfo(false)

        initClick()
        // Any REFRESH_MY post re-fetches the profile with refresh set to false, so this screen
        // does not post HOME or SEARCH events back.
        RxBus.getDefault().subscribe(this, Global.REFRESH_MY, object : RxBus.Callback<String>() {
            override fun onEvent(t: String) {
                getUserInfo(false)
            }
        })

    }

    private fun initClick() {
        user_follow.click { follow(member_user_id) }
        user_Administration.click {
            // is_real starts as an empty string until getMyUserInfo succeeds, so an early tap
            // falls through to the real-name prompt.
            if(is_real=="1"){
                val dialog = HintDialog(object : HintDialog.BtnClickListener {
                    override fun okBtn(dialog: HintDialog) {
                        // With no stored ali_user_id, MyUtils.zfbSQ runs with an empty callback
                        // and nothing is applied; only a non-empty id leads to apply_two_agent.
                        if(ali_user_id==""){
                            MyUtils.zfbSQ(this@OtherMyActivity, compositeDisposable, {})
                        }else{
                            apply_two_agent(member_user_id)
                        }
                        dialog.dismiss()
                    }
                }, "温馨提示", "是否申请成为该商家代理", null)
                dialog.show(supportFragmentManager, "")
            }else{
                val dialog = HintDialog(object : HintDialog.BtnClickListener {
                    override fun okBtn(dialog: HintDialog) {
                        startActivity<AuthenticationActivity>()
                        dialog.dismiss()
                    }
                }, "温馨提示", "申请代理需要进行实名认证,是否前往实名认证？", null)
                dialog.show(supportFragmentManager, "")
            }


        }
        // isShanfJia is the value getMyUserInfo computed, or false if it has not returned yet.
        edit_UserInfo.click { startActivity<UserInfoActivity>("type" to "2", "isShanfJia" to isShanfJia,"userId" to member_user_id) }
        // user is set only by a successful getUserInfo; a tap before that does nothing.
        chate_btn.click { if (::user.isInitialized) startActivity<ChatActivity>("from_user_id" to user.user_info.id,"user_img" to user.user_info.user_headerimg) }
    }

    /**
     * When refresh is true, the new data is also posted on REFRESH_HOME and the follow state on
     * REFRESH_SEARCH; only follow passes true.
     */
    fun getUserInfo(refresh: Boolean) {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.user_info("asdaklsdfd",member_user_id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ user ->
                    if (refresh) {
                        RxBus.getDefault().post(user, Global.REFRESH_HOME)

                        RxBus.getDefault().post(user.data.my_follow,Global.REFRESH_SEARCH)
                    }
                    ImageUtils.loadClircleImage(
                        img_head.context,
                        user.data.user_info.user_headerimg,
                        img_head
                    )
                    // my_follow and user are stored before the views are filled, so the chat
                    // button works as soon as this callback runs.
                    my_follow = user.data.my_follow
                    this.user = user.data
                    // Only "1" gives the unfollow label; every other value, including empty, shows
                    // the follow label.
                    if (user.data.my_follow == "1") {
                        user_follow.text = "取消关注"
                    } else {
                        user_follow.text = "+关注"
                    }

                    user_name.text = user.data.user_info.user_name
                    mt_number.text = user.data.user_info.mt_number
                    follow_count.text = user.data.user_info.follow_count
                    fans_count.text = user.data.user_info.fans_count
                    user_sign.text = user.data.user_info.user_sign
                    user_integral.text = user.data.user_info.user_integral
                    user_money.text = user.data.user_info.user_money
                    // Identity "2" only sets the label; the company, status text and tag below
                    // apply to every other identity.
                    if(user.data.user_info.identity=="2"){
                        isauthentication.text="代理"
                    }else{
                        if(user.data.user_info.identity=="3"){
                            // Identities "3" and "4" show the administration button and the
                            // company name; for other values the button's visibility is left as it
                            // was.
                            user_Administration.setVisibility(View.VISIBLE)
                            company_name.text = user.data.user_info.company_name
                        }else if(user.data.user_info.identity=="4"){
                            user_Administration.setVisibility(View.VISIBLE)
                            company_name.text = user.data.user_info.company_name
                        }
                        // Authentication status label
                        when (user.data.user_info.isauthentication ) {
                            "1" -> {
                                isauthentication.text = "未认证"
                            }
                            "2" -> {
                                isauthentication.text = "已认证"
                            }
                            "3" -> {
                                isauthentication.text = "审核中"
                            }
                            "4" -> {
                                isauthentication.text = "重新认证"
                            }
                            "5" -> {
                                isauthentication.text = "待支付"
                            }
                            "6" -> {
                                isauthentication.text = "重新认证"
                            }
                        }
                        // The tag keeps the raw status code next to the display text.
                        isauthentication.tag =user.data.user_info.isauthentication

                    }


                }, {
                    // Both the error and the completion path end the refresh spinner and hide
                    // loading, so a failed request does not leave the spinner running.
                    ErrorUtils.chuliError(it, this)
                    smartRefreshLayout.finishRefresh()
                    hideLoading()
                }, {
                    smartRefreshLayout.finishRefresh()
                    hideLoading()
                })
        )
    }
    fun getMyUserInfo() {

        compositeDisposable.add(
            RetrofitClient.getInstance().api.user_info("asdaklsdfd","")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ user ->

                    is_real = user.data.user_info.is_real
                    // True only for identities "3" and "4", matching the check getUserInfo uses to
                    // show the administration button.
                    isShanfJia=(user.data.user_info.identity == "3" ||user.data.user_info.identity == "4" )
                    ali_user_id=user.data.user_info.ali_user_id


                }, {
                    // Errors only report; the flags keep their empty or false defaults.
                    ErrorUtils.chuliError(it, this)
                }, {

                })
        )
    }
    var isShanfJia = false
    /**
     * On success the profile is reloaded with refresh true, so the button label comes from the
     * server rather than being flipped locally.
     */
    private fun follow(fllow_user_id: String) {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.follow_user("asdaklsdfd", fllow_user_id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ response ->
                    getUserInfo(true)
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }
    /**
     * Written by getUserInfo but not read elsewhere in this class.
     */
    var  my_follow:String = ""
    /**
     * Set only by a successful getUserInfo.
     */
    lateinit var user :UserInfoEntity.Data
    var member_user_id:String=""

    var is_real=""
    var ali_user_id=""


    /**
     * 申请代理
     */
    fun apply_two_agent(store_user_id: String) {
        // The server's message is shown as a toast whatever the outcome it reports.
        compositeDisposable.add(
            RetrofitClient.getInstance().api.apply_two_agent("asdaklsdfd", store_user_id)

                .compose(RxScheduler.Obs_io_main())
                .subscribe({ response ->
                    ToastUtil.showToast(this,response.msg)
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }
    /**
     * Reloads the header and posts an empty string on REFRESH_MY_VIDEO, leaving subscribers on
     * that event to reload themselves.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        getUserInfo(false)
        RxBus.getDefault().post("", Global.REFRESH_MY_VIDEO)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Removes the subscription made in initView, so events after destruction no longer reach
        // this activity's views.
        RxBus.getDefault().unregister(this)
    }
    override fun getContentView(): Int {
        return R.layout.activity_other_my
    }
}
