/*
 * Builds the personal profile page. It loads the current user's profile from the server, fills the
 * header views, and uses the returned identity and authentication status to pick which menu
 * sections are visible and what the status label does when tapped. initView sets up
 * pull-to-refresh, the tabbed pager, three fixed menu grids and the click handlers, then starts
 * the first load. The fields filled by getUserInfo are shared state read later by the click
 * handlers, so until the first response arrives they are still empty strings. A QR scan is started
 * with request code 11002, and onActivityResult handles its result, which can send a follow
 * request.
 */
package com.quaranix.giggling.page.my

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.dialog.PayOrderPopup
import com.quaranix.giggling.entity.MyMenuEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.authentication.Certification01Activityctivity
import com.quaranix.giggling.page.home.GoodsCarActivity
import com.quaranix.giggling.page.order.MyOrderActivity
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.MyUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.fragment_my.*
import kotlinx.android.synthetic.main.item_my_menu.view.*
import org.jetbrains.anko.startActivity
import unnamed.BaseFragment

class MyFragment : BaseFragment(), OnRefreshListener {
    override fun getContentView(): Int {
        return R.layout.fragment_my
    }

    /**
     * Copied from the last successful profile response in getUserInfo. Click handlers and menu
     * items read these at click time, so they pass whatever the most recent load returned.
     */
    var company_id = ""
    var identity = ""
    var ali_user_id = ""
    var usermoney = ""
    var user_id = ""
    private var user_headerimg = ""
    /**
     * The pager adapter is set before tabs.setupWithViewPager so the tabs can take their titles
     * from it. getUserInfo starts before initAdapter and initClick, but its callback arrives
     * asynchronously, so the views and listeners exist by the time the profile fields are written.
     */
    override fun initView() {
        super.initView()
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener(this)
        val adapter = MyTitleAdapter(requireContext(), childFragmentManager, "")
        view_pager.setAdapter(adapter)
        view_pager.setCurrentItem(0, true)
        tabs.setupWithViewPager(view_pager)
        getUserInfo()
        initAdapter()
        initClick()
        // Other screens can post Global.REFRESH_MY to make this page reload the profile, for
        // example after a change elsewhere. The subscription is keyed to this fragment and removed
        // in onDestroy.
        RxBus.getDefault().subscribe(this, Global.REFRESH_MY, object : RxBus.Callback<String>() {
            override fun onEvent(s: String) {
                getUserInfo()
            }
        })

    }

    /**
     * Wires the header buttons. The status label's behaviour depends on the text and tag that
     * getUserInfo last wrote to it.
     */
    private fun initClick() {
        isauthentication.click {
            // The label reads "代理" only when identity is "2". getUserInfo never writes the tag in
            // that case, so the whole status flow below is skipped for agents.
            if (isauthentication.text != "代理") {
                // The tag holds the raw isauthentication value from the profile ("1" to "6"). The
                // label text shown for each value is set in getUserInfo.
                if (isauthentication.tag == "1") {
                    HintDialog(object : HintDialog.BtnClickListener {
                        override fun okBtn(dialog: HintDialog) {
                            // Only the tag "1" path passes company_id to the certification screen.
                            // The tag "4" and "6" paths start it without extras.
                            requireContext().startActivity<Certification01Activityctivity>("company_id" to company_id)
                            dialog.dismiss()
                        }
                    }, "温馨提示", "我要成为商家销售商品", null).show(
                        requireActivity().getSupportFragmentManager(),
                        ""
                    )
                } else if (isauthentication.tag == "2") {
                    // Rewrites the same text getUserInfo already shows for status "2", so the tap
                    // has no visible effect.
                    isauthentication.text = "已认证"
                } else if (isauthentication.tag == "3") { //审核中
                } else if (isauthentication.tag == "4") { //重新认证
                    HintDialog(object : HintDialog.BtnClickListener {
                        override fun okBtn(dialog: HintDialog) {
                            requireContext().startActivity<Certification01Activityctivity>()
                            dialog.dismiss()
                        }
                    }, "温馨提示", "我要成为商家销售商品", null).show(
                        requireActivity().getSupportFragmentManager(),
                        ""
                    )
                } else if (isauthentication.tag == "5") { //待支付
                    // Payment needs an ali_user_id. When it is still empty, control goes to
                    // MyUtils.zfbSQ with an empty callback, so this page does not reload after
                    // that step.
                    if (ali_user_id == "") {
                        MyUtils.zfbSQ(activity as BaseActivity, compositeDisposable) { }
                    } else {
                        // BtnClickListener2 gives two buttons: okBtn is "公司认证" (company) and
                        // cancelBtn is "个人认证" (personal). The two handlers differ only in the last
                        // PayOrderPopup argument, "1" or "2".
                        HintDialog(object : HintDialog.BtnClickListener2 {
                            override fun okBtn(dialog: HintDialog) {
                                val builder = XPopup.Builder(requireContext())
                                val popupView =
                                    PayOrderPopup(requireContext(), false, null, "1")

                                builder.asCustom(popupView).show()

                                // The listener is attached after show(). Result codes are compared
                                // as strings. "9000" is treated as success and reloads the profile
                                // so the label and tag move past "待支付". "6001" is shown as a user
                                // cancel, and any other code as a failure. The lambda's dialog is
                                // the popup, which shadows the hint dialog.
                                popupView.setOnPayResultListener { resultStatus, dialog ->
                                    if (resultStatus == "9000") {
                                        getUserInfo()
                                        dialog.dismiss()
                                        ToastUtil.showToast(requireContext(), "支付成功")
                                    } else {
                                        if (resultStatus == "6001") {
                                            dialog.dismiss()
                                            ToastUtil.showToast(requireContext(), "您取消了支付")
                                        } else {
                                            dialog.dismiss()
                                            ToastUtil.showToast(requireContext(), "支付失败")
                                        }

                                    }
                                }


                                // Closes only the choice dialog. The payment popup stays open
                                // until it reports a result.
                                dialog.dismiss()
                            }

                            override fun cancelBtn(dialog: HintDialog) {
                                val builder = XPopup.Builder(requireContext())
                                val popupView =
                                    PayOrderPopup(requireContext(), false, null, "2")

                                builder.asCustom(popupView).show()

                                popupView.setOnPayResultListener { resultStatus, dialog ->
                                    if (resultStatus == "9000") {
                                        getUserInfo()
                                        dialog.dismiss()
                                        ToastUtil.showToast(requireContext(), "支付成功")
                                    } else {
                                        if (resultStatus == "6001") {
                                            dialog.dismiss()
                                            ToastUtil.showToast(requireContext(), "您取消了支付")
                                        } else {
                                            dialog.dismiss()
                                            ToastUtil.showToast(requireContext(), "支付失败")
                                        }

                                    }
                                }
                            }
                        }, "温馨提示", "请选择是公司认证还是个人认证", "公司认证", "个人认证").show(
                            requireActivity().getSupportFragmentManager(),
                            ""
                        )
                    }
                } else if (isauthentication.tag == "6") { //重新认证
                    // Same flow as tag "4": the certification screen opens without company_id.
                    HintDialog(object : HintDialog.BtnClickListener {
                        override fun okBtn(dialog: HintDialog) {
                            requireContext().startActivity<Certification01Activityctivity>()
                            dialog.dismiss()
                        }
                    }, "温馨提示", "我要成为商家销售商品", null).show(
                        requireActivity().getSupportFragmentManager(),
                        ""
                    )
                }
            }
        }
        //设置
        setting.click {
            requireContext().startActivity<SettingActivity>()
        }

        img_head.click {
            requireContext().startActivity<PhotoViewActivity>()
        }

        edit_UserInfo.click {
            // Passes the user id and header image from the last profile load. Before the first
            // load these are empty strings.
            requireContext().startActivity<UserInfoActivity>("type" to "1", "uid" to user_id, "user_img" to user_headerimg)
        }

        jifen_btn.click {
            requireContext().startActivity<IntegralTaskActivity>()
        }

        // Offers to become an agent. A user without ali_user_id is sent to MyUtils.zfbSQ first and
        // must tap again afterwards to reach SearchBusinessActivity.
        user_daili.click {
            HintDialog(object : HintDialog.BtnClickListener {
                override fun okBtn(dialog: HintDialog) {
                    if (ali_user_id == "") {
                        MyUtils.zfbSQ(
                            activity as BaseActivity,
                            compositeDisposable
                        ) { }
                    } else {
                        requireContext().startActivity<SearchBusinessActivity>()
                    }
                    dialog.dismiss()
                }
            }, "温馨提示", "我要成为商家的代理商", null).show(
                requireActivity().getSupportFragmentManager(),
                ""
            )

        }

        task_btn.click {
            requireContext().startActivity<MyTaskListActivity>()
        }

        msg_saoyisao.click {

            // The scanner launch sits inside the initPrimission callback for the CAMERA
            // permission, so it depends on how BaseFragment handles that request.
            this.initPrimission(Manifest.permission.CAMERA) {
                val intent = Intent(requireContext(), CaptureActivity::class.java)

                // The request code 11002 must match the check in onActivityResult, or the scan
                // result is ignored.
                startActivityForResult(intent, 11002)
            }


        }

    }

    /**
     * Fills three fixed four-item grids: user, enterprise and agent. Each click is routed by
     * holder.layoutPosition, so the order of the list.add calls must match the when branches.
     * Inserting or reordering an entry silently changes where every later item leads. The "type"
     * extra, "1", "2" or "3", tells MyOrderActivity and AfterSaleActivity which of the three
     * sections opened them.
     */
    private fun initAdapter() {
        //个人中心
        val list = ArrayList<MyMenuEntity>()
        list.add(MyMenuEntity("购物车", R.mipmap.gege16))
        list.add(MyMenuEntity("订单", R.mipmap.gege8))
        list.add(MyMenuEntity("售后", R.mipmap.gege37))
        list.add(MyMenuEntity("账户", R.mipmap.gege54))
        recycler_user.setAdapter(object :
            BaseQuickAdapter<MyMenuEntity, BaseViewHolder>(R.layout.item_my_menu, list) {
            override fun convert(holder: BaseViewHolder, item: MyMenuEntity) {
                ImageUtils.loadImage(holder.itemView.img_head.context, item.img_url, holder.itemView.img_head)
                holder.setText(R.id.text_name, item.title)

                // The listener is set again on every bind. The position is read when the click
                // happens, not when the item is bound.
                holder.itemView.click {
                    when (holder.layoutPosition) {
                        0 -> {
                            context.startActivity<GoodsCarActivity>()
                        }
                        1 -> {
                            context.startActivity<MyOrderActivity>("type" to "1")
                        }

                        2 -> {
                            context.startActivity<AfterSaleActivity>("type" to "1")

                        }
                        3 -> {
                            // Only identity "3" is offered a choice between company and personal
                            // accounts. Every other identity goes straight to the personal
                            // account.
                            if (identity == "3") {
                                HintDialog(object : HintDialog.BtnClickListener2 {
                                    override fun okBtn(dialog: HintDialog) {
                                        // The company account gets fixed text in place of a
                                        // balance. The personal choice passes usermoney from the
                                        // last profile load.
                                        requireContext().startActivity<MyAccountActivity>(//公司账户
                                            "type" to "1",
                                            "money" to "请去公司公账查看",
                                            "ali_user_id" to ali_user_id
                                        )
                                        dialog.dismiss()
                                    }

                                    override fun cancelBtn(dialog: HintDialog) {
                                        requireContext().startActivity<MyAccountActivity>(
                                            "type" to "0",
                                            "money" to usermoney,
                                            "ali_user_id" to ali_user_id
                                        )

                                    }
                                }, "温馨提示", "选择公司账户还是个人账户？", "公司账户", "个人账户").show(
                                    requireActivity().getSupportFragmentManager(),
                                    ""
                                )
                            } else {
                                context.startActivity<MyAccountActivity>(
                                    "type" to "0",
                                    "money" to usermoney,
                                    "ali_user_id" to ali_user_id
                                )
                            }


                        }
                    }
                }

            }

        })

        //企业
        val list1 = ArrayList<MyMenuEntity>()
        list1.add(MyMenuEntity("订单管理", R.mipmap.gege9))
        list1.add(MyMenuEntity("商品管理", R.mipmap.gege5))
        list1.add(MyMenuEntity("售后管理", R.mipmap.gege4))
        list1.add(MyMenuEntity("代理管理", R.mipmap.gege17))
        recycler_qiye.setAdapter(object :
            BaseQuickAdapter<MyMenuEntity, BaseViewHolder>(R.layout.item_my_menu, list1) {
            override fun convert(holder: BaseViewHolder, item: MyMenuEntity) {
                ImageUtils.loadImage(holder.itemView.img_head.context, item.img_url, holder.itemView.img_head)
                holder.setText(R.id.text_name, item.title)

                holder.itemView.click {
                    when (holder.layoutPosition) {
                        0 -> {
                            context.startActivity<MyOrderActivity>("type" to "2")
                        }
                        1 -> {
                            requireContext().startActivity<MerchantGoodsActivity>()
                        }

                        2 -> {
                            context.startActivity<AfterSaleActivity>("type" to "2")
                        }
                        3 -> {
                            // Agency management depends on identity: "3" opens the
                            // person-in-charge list, "4" opens agency audit with user_id, and any
                            // other identity does nothing.
                            if (identity == "3") { //公司

                                requireContext().startActivity<PersonInChargeListActivity>()

                            } else if (identity == "4") { //代理商
                                requireContext().startActivity<AgencyAuditActivity>("user_id" to user_id)
                            }

                        }
                    }
                }

            }

        })

        //代理
        val list2 = ArrayList<MyMenuEntity>()
        list2.add(MyMenuEntity("代理商家", R.mipmap.gege9))
        list2.add(MyMenuEntity("代理订单", R.mipmap.gege5))
        list2.add(MyMenuEntity("售后订单", R.mipmap.gege4))
        list2.add(MyMenuEntity("分佣记录", R.mipmap.gege17))
        recycler_daili.setAdapter(object :
            BaseQuickAdapter<MyMenuEntity, BaseViewHolder>(R.layout.item_my_menu, list2) {
            override fun convert(holder: BaseViewHolder, item: MyMenuEntity) {
                ImageUtils.loadImage(holder.itemView.img_head.context, item.img_url, holder.itemView.img_head)
                holder.setText(R.id.text_name, item.title)

                holder.itemView.click {
                    when (holder.layoutPosition) {
                        0 -> {
                            requireContext().startActivity<MyDaiLiBusinessActivity>()
                        }
                        1 -> {
                            requireContext().startActivity<MyOrderActivity>("type" to "3")
                        }

                        2 -> {
                            requireContext().startActivity<AfterSaleActivity>("type" to "3")
                        }
                        3 -> {
                            requireContext().startActivity<SubComLogActivity>()
                        }
                    }
                }

            }

        })


    }

    /**
     * Shows loading, then requests the profile. On success it stores the fields and fills the
     * header. On error it passes the throwable to ErrorUtils.chuliError and hides loading. On
     * completion it hides loading. Because hideLoading also ends the refresh animation, both error
     * and completion stop a pull-to-refresh started by onRefresh.
     */
    fun getUserInfo() {
        showLoading()
        // The subscription goes into the fragment's compositeDisposable, the same container that
        // the payment and scan requests use.
        compositeDisposable.add(
            RetrofitClient.getInstance().api.user_info("asdaklsdfd", "")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ entity ->
                    company_id = entity.data.user_info.company_id
                    identity = entity.data.user_info.identity
                    ali_user_id = entity.data.user_info.ali_user_id
                    usermoney = entity.data.user_info.user_money
                    user_id = entity.data.user_info.id
                    user_headerimg = entity.data.user_info.user_headerimg
                    ImageUtils.loadClircleImage(img_head.context, entity.data.user_info.user_headerimg, img_head)
                    user_name.text = entity.data.user_info.user_name
                    mt_number.text = entity.data.user_info.mt_number
                    follow_count.text = entity.data.user_info.follow_count
                    fans_count.text = entity.data.user_info.fans_count
                    user_sign.text = entity.data.user_info.user_sign
                    user_integral.text = entity.data.user_info.user_integral
                    user_money.text = entity.data.user_info.user_money


                    // Agents ("2") see the agent grid and the agent button, and their label is
                    // fixed to "代理". The tag is not written, so initClick ignores taps.
                    if (entity.data.user_info.identity == "2") {//代理
                        isauthentication.text = "代理"
                        user_daili.visibility = View.VISIBLE
                        daili_p.visibility = View.VISIBLE
                    } else {
                        daili_p.visibility = View.GONE
                        // The agent button is made visible first and hidden again later where
                        // needed, so the last assignment wins. Example: identity "1" with status
                        // "5" sets VISIBLE here and then GONE in the "5" branch.
                        user_daili.visibility = View.VISIBLE
                        // Identities "3" and "4" both show the company name and enterprise section
                        // and hide the agent button. They differ later, in the agency-management
                        // menu item.
                        if (entity.data.user_info.identity == "3") {//公司员工
                            company_name.text = entity.data.user_info.company_name
                            user_daili.visibility = View.GONE
                            gongsi_p.visibility = View.VISIBLE
                        } else if (entity.data.user_info.identity == "4") {//代理商
                            company_name.text = entity.data.user_info.company_name
                            user_daili.visibility = View.GONE
                            gongsi_p.visibility = View.VISIBLE
                        }
                        // A value outside "1" to "6" leaves the label text from the previous load
                        // unchanged, but the tag below is still overwritten.
                        when (entity.data.user_info.isauthentication) {
                            "1" -> {
                                isauthentication.text = "未认证"
                            }
                            "2" -> {
                                isauthentication.text = "已认证"
                            }
                            "3" -> {
                                isauthentication.text = "审核中"
                                user_daili.visibility = View.GONE
                            }
                            "4" -> {
                                isauthentication.text = "重新认证"
                            }
                            "5" -> {
                                isauthentication.text = "待支付"
                                user_daili.visibility = View.GONE
                            }
                            "6" -> {
                                isauthentication.text = "重新认证"
                            }
                        }

                        // Written in every non-agent branch, so the tag always matches the latest
                        // non-agent status. initClick compares against it.
                        isauthentication.tag = entity.data.user_info.isauthentication
                    }


                }, { err: Throwable ->
                    ErrorUtils.chuliError(err, requireContext())
                    hideLoading()
                }, {
                    hideLoading()
                })

        )
    }

    /**
     * Extends the base loading hide so that every path that ends a request also stops the
     * pull-to-refresh animation.
     */
    override fun hideLoading() {
        super.hideLoading()
        smartRefreshLayout.finishRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the REFRESH_MY subscription registered in initView.
        RxBus.getDefault().unregister(this)
    }

    /**
     * Reloads the profile and posts Global.REFRESH_MY_VIDEO so other subscribers of that key
     * reload too.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        getUserInfo()
        RxBus.getDefault().post("", Global.REFRESH_MY_VIDEO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles only the scanner result started with request code 11002. A result other than
        // RESULT_OK is ignored.
        if (requestCode == 11002) {
            if (resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                // The scanned text is read from the "qr_scan_result" extra that the scanner
                // activity returns.
                val url = extras!!.getString("qr_scan_result")!!    //获取相机扫码的结果
                // Rejects any text of 35 characters or fewer, or any text without the expected
                // prefix.
                if (url.length <= 35 || !url.startsWith("com.quaranix.giggling")) {
                    ToastUtil.showToast(requireContext(), "非法二维码")
                } else {
                    // Keeps the characters from index 29 up to, but not including, the last six. A
                    // 40-character text yields indices 29 to 33, which is five characters. The
                    // length check above guarantees the end index is at least 30, so the range is
                    // never reversed.
                    val substring = url.substring(29,url.length-6)
                    if (substring != "")
                        // matches() tests the whole substring against "[0-9]*", so anything other
                        // than digits is rejected.
                        if (Pattern.compile("[0-9]*").matcher(substring).matches()) {
                            // Sends a follow request for the numeric id and shows the server's
                            // message as a toast. No loading indicator is shown first.
                            compositeDisposable.add(
                                RetrofitClient.getInstance().api.follow_user(
                                    "asdaklsdfd",
                                    substring
                                )
                                    .compose(RxScheduler.Obs_io_main())
                                    .subscribe({ response ->
                                        ToastUtil.showToast(requireContext(), response.msg)
                                    }, { err: Throwable ->
                                        ErrorUtils.chuliError(err, requireContext())
                                        // Also finishes any pull-to-refresh in progress, through
                                        // the hideLoading override.
                                        hideLoading()
                                    }, {
                                        hideLoading()
                                    }))
                        } else {
                            ToastUtil.showToast(requireContext(), "非法二维码")
                        }
                }


            }
        }
    }

}
