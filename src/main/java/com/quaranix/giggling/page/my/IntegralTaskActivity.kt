/*
 * Shows the user's points-task screen as a pull-to-refresh page. The page fetches one score
 * summary from the network and maps each task's progress onto a label and a status button.
 * initView sets up the refresh listener, loads the data and installs the click handlers. Every
 * refresh and every successful check-in goes back through getData. Button text also serves as
 * state, because the check-in and invitation handlers decide what to do by comparing it with the
 * text getData last wrote.
 */
package com.quaranix.giggling.page.my

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.blankj.rxbus.RxBus
import com.lxj.xpopup.XPopup
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.dialog.YaoQingMaPopup
import com.quaranix.giggling.entity.ScoreViewEntity
import com.quaranix.giggling.listener.YesOnClickListenerNew
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.video.ReleaseVideoActivity
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_integral_task.*
import org.jetbrains.anko.startActivity

/**
 * Implements OnRefreshListener itself, so the pull gesture on smart_refresh calls onRefresh, which
 * reloads the whole summary.
 */
class IntegralTaskActivity : BaseActivity(), OnRefreshListener {
    override fun initView() {
        smart_refresh.setOnRefreshListener(this)
        // Only pull-down refresh is enabled; load-more is switched off for this page.
        smart_refresh.setEnableLoadMore(false)
        rightTitle.setTextColor(Color.parseColor("#fd7801"))
        getData()
        onViewClick()
    }

    /**
     * Requests the summary and fills every row in the success callback. Both the loading indicator
     * and the refresh animation are stopped from the error or completion callback through
     * hideLoading. The subscription is added to compositeDisposable rather than being left
     * unmanaged.
     */
    fun getData() {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.score_view_data("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    var data = it.data
                    // Only the value "1" counts as checked in; any other value writes the one
                    // label the qiandao click handler accepts.
                    if (data.punch_card == "1") {
                        qiandao.text = "已签到"
                    } else {
                        qiandao.text = "签到"

                    }

                    // A fill_in of "0" selects the unfilled text, and the yaoqing_btn handler
                    // later checks for that exact text before opening the popup.
                    if (data.fill_in == "0") {
                        yaoqing_btn.isSelected = false
                        yaoqing_btn.text = "去填写"

                    } else {
                        yaoqing_btn.isSelected = true
                        yaoqing_btn.text = "已填写"
                    }
                    mjifen.text = data.total
                    setData(lookVido, gou_shiping, data.look_video)

                    // The exchange value is divided by 100 before display, so score 1000 with val
                    // "500" renders as "(1000积分兑换5.0元)".
                    jifen_hint.text =
                        "(" + data.score.score + "积分兑换" + data.score.`val`.toDouble() / 100 + "元)"

                    setData(upload_video1, gou_shenghuo, data.upload_video2)
                    setData(upload_video2, go_canping, data.upload_video1)

                    setData(share_wx, zhuan_wx, data.share_wx)
                    setData(share_circle, zhuan_wx_p, data.share_circle)
                    setData(share_qq, zhuan_qq, data.share_qq)
                    setData(share_qq_z, zhuan_qq_z, data.share_qq_circle)
                    setData(share_weibo, zhuan_weibo, data.share_weibo)

                    invitation.text = "已获得" + data.invitation + "积分"
                    purchase.text = "已获得" + data.purchase + "积分"

                    // Each one-off task row is hidden when its status is "2"; for any other status
                    // the row is shown and its button state comes from val.
                    if (data.agent.status == "2") {
                        agent_p .visibility = View.GONE
                    } else {
                        agent_p.visibility = View.VISIBLE
                        setOneData(agent, agent_btn, data.agent.`val`)
                    }
                    if (data.bind_card.status == "2") {
                        bind_card_p .visibility = View.GONE
                    } else {
                        bind_card_p.visibility = View.VISIBLE
                        setOneData(bind_card, bind_card_btn, data.bind_card.`val`)
                    }
                    if (data.real_name.status == "2") {
                        real_name_p.visibility = View.GONE
                    } else {
                        real_name_p.visibility = View.VISIBLE
                        setOneData(real_name, real_name_btn, data.real_name.`val`)
                    }
                    if (data.register.status == "2") {
                        register_p.visibility = View.GONE
                    } else {
                        register_p.visibility = View.VISIBLE
                        setOneData(register, register_btn, data.register.`val`)
                    }
                }, {
                    // Both the error and the completion paths call hideLoading, so a failed load
                    // also ends the pull-to-refresh animation.
                    ErrorUtils.chuliError(it, this@IntegralTaskActivity)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    /**
     * Fills a repeatable task row: the label shows points earned and the done/total counts, and
     * the button reads as finished only when the two counts are equal. For score 10, yi_ci 2 and
     * total_ci 3, the label reads "已获得10积分    已完成2/3" and the button stays unselected with "去完成".
     */
    private fun setData(tv: TextView, tvBtn: TextView, data: ScoreViewEntity.RenWu) {
        tv.text = "已获得${data.score}积分    已完成${data.yi_ci}/${data.total_ci}"
        if (data.total_ci == data.yi_ci) {
            tvBtn.isSelected = true
            tvBtn.text = "已完成"
        } else {
            tvBtn.isSelected = false
            tvBtn.text = "去完成"
        }
    }

    /**
     * For one-off tasks the single value is both the points earned and the completion flag. Any
     * value other than "0" marks the button finished, so "20" gives "已完成" and "已获得20积分", while "0"
     * leaves the button unselected.
     */
    private fun setOneData(tv: TextView, tv_btn: TextView, data: String) {
        if (data != "0") {
            tv_btn.text = "已完成"
            tv_btn.isSelected = true
        } else {
            tv_btn.isSelected = false
            tv_btn.text = "去完成"
        }
        tv.text = "已获得${data}积分"
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        getData()
    }

    /**
     * Overridden so that every path that ends loading also ends a pull-to-refresh started through
     * onRefresh.
     */
    override fun hideLoading() {
        super.hideLoading()

        smart_refresh.finishRefresh()
    }

    private fun onViewClick() {
        rightTitle.click {
            startActivity<JifenGuiActivity>()
        }
        qiandao.click {
            // The text comparison blocks a second check-in: once getData writes the checked-in
            // label, taps do nothing until a reload writes the other text again.
            if (qiandao.text == "签到") {
                daKa()
            }
        }
        yaoqing_btn.click {
            if (yaoqing_btn.text == "去填写") {
                // The popup opens only while the button shows the unfilled text set by getData.
                val popUp = YaoQingMaPopup(this, object : YesOnClickListenerNew {
                    override fun onYesClick(text: String?) {

                    }
                })
                XPopup.Builder(this).asCustom(popUp).show()

            }
        }
        //看视频
        gou_shiping.click {
            // Confirming this hint calls goHome, which posts the tab0 event and finishes this
            // activity, and then dismisses the dialog; the forward and shopping hints below follow
            // the same pattern.
            HintDialog(object : HintDialog.BtnClickListener {
                override fun okBtn(dialog: HintDialog) {
                    goHome()
                    dialog.dismiss()
                }

            }, "温馨提示", "请到首页观看视频", null).show(supportFragmentManager, "")
        }
        gou_shenghuo.click {
            startActivity<ReleaseVideoActivity>()

        }
        //参评
        go_canping.click {
            startActivity<ReleaseVideoActivity>()
        }
        //转发至微信
        zhuan_wx.click {
            HintDialog(object : HintDialog.BtnClickListener {
                override fun okBtn(dialog: HintDialog) {
                    goHome()
                    dialog.dismiss()
                }

            }, "温馨提示", "请到首页点击右下角按钮转发给微信好友", null).show(supportFragmentManager, "")
        }
        //转发至朋友圈
        zhuan_wx_p.click {
            HintDialog(object : HintDialog.BtnClickListener {
                override fun okBtn(dialog: HintDialog) {
                    goHome()
                    dialog.dismiss()
                }

            }, "温馨提示", "请到首页点击右下角按钮转发到朋友圈", null).show(supportFragmentManager, "")
        }
        //转发qq
        zhuan_qq.click {
            HintDialog(object : HintDialog.BtnClickListener {
                override fun okBtn(dialog: HintDialog) {
                    goHome()
                    dialog.dismiss()
                }

            }, "温馨提示", "请到首页点击右下角按钮转发给QQ好友", null).show(supportFragmentManager, "")
        }
        //转发qq空间
        zhuan_qq_z.click {
            HintDialog(object : HintDialog.BtnClickListener {
                override fun okBtn(dialog: HintDialog) {
                    goHome()
                    dialog.dismiss()
                }

            }, "温馨提示", "请到首页点击右下角按钮转发到QQ空间", null).show(supportFragmentManager, "")
        }
        //转发微博
        zhuan_weibo.click {
            HintDialog(object : HintDialog.BtnClickListener {
                override fun okBtn(dialog: HintDialog) {
                    goHome()
                    dialog.dismiss()
                }

            }, "温馨提示", "请到首页点击右下角按钮转发到微博", null).show(supportFragmentManager, "")
        }
        //邀请朋友
        go_yao.click {

        }
        //购买商品
        go_shopping.click {
            HintDialog(object : HintDialog.BtnClickListener {
                override fun okBtn(dialog: HintDialog) {
                    goHome()
                    dialog.dismiss()
                }

            }, "温馨提示", "请到首页刷视频购买商品", null).show(supportFragmentManager, "")
        }
        //变成代理
        agent_btn.click {
            HintDialog(object : HintDialog.BtnClickListener {
                override fun okBtn(dialog: HintDialog) {
                    // Unlike the other hints, confirming here starts the business search screen
                    // instead of calling goHome, so this activity is not finished.
                    startActivity<SearchBusinessActivity>()
                    dialog.dismiss()
                }

            }, "温馨提示", "去搜索商家成为代理", null).show(supportFragmentManager, "")
        }
        //真实姓名
        real_name_btn.click {

        }
        //绑定银行卡
        bind_card_btn.click {

        }
        jifen_more.click {
            startActivity<IntegralHistoryActivity>()
        }
    }

    /**
     * Posts an empty payload under the "tab0" tag on the default RxBus for any subscriber
     * registered on that tag, then finishes this activity.
     */
    fun goHome() {
        RxBus.getDefault().post("", "tab0")
        finish()
    }

    /**
     * Sends the check-in request. On success it shows the server message, posts under
     * Global.REFRESH_MY for subscribers on that tag, and reloads the summary.
     */
    fun daKa() {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.daKa("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    ToastUtil.showToast(this, it.msg)
                    RxBus.getDefault().post("", Global.REFRESH_MY)
                    // Reloading takes the check-in label from the server's punch_card value
                    // instead of setting it locally, and also refreshes the point totals.
                    getData()
                }, {
                    ErrorUtils.chuliError(it, this@IntegralTaskActivity)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    /**
     * The layout whose views the synthetic import exposes as properties such as smart_refresh and
     * qiandao.
     */
    override fun getContentView(): Int
        = R.layout.activity_integral_task
}
