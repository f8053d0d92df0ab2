/*
 * Shows one product's video detail page and lets the user add it to the cart, buy it, or apply to
 * become an agent. initView starts two independent requests, the goods detail and the user info,
 * and registers click handlers right away, so buttons can be tapped before either reply arrives.
 * The detail reply fills the video player, prices, title, description and HTML detail, and stores
 * goodsData and member_userid. The user info reply stores ali_user_id and decides whether
 * Daili_btn is shown. Every subscription is added to compositeDisposable.
 */
package com.quaranix.giggling.page.home

import android.graphics.Paint
import android.view.View
import android.widget.ImageView

import cn.jzvd.Jzvd

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.dialog.AddGoodsCarDialog
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.entity.GoodsDetailEntity
import com.quaranix.giggling.listener.GoodsListener
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.FuWenBenUtils
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.MyUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils

import kotlinx.android.synthetic.main.activity_product_details.*

import org.jetbrains.anko.startActivity

//商品详情
class ProductDetailsActivity : BaseActivity() {
    /**
     * Set only when the detail request succeeds, so the cart and buy dialogs open only once that
     * response has arrived.
     */
    lateinit var goodsData: GoodsDetailEntity.Data1
    /**
     * Holds the "id" intent extra. It is sent to get_good_video and reused as the video id for
     * both the cart add and the direct buy.
     */
    private var videoId: String = ""   //唯一id
    /**
     * Empty until getUserInfo succeeds. The agent dialog's OK handler branches on whether this is
     * empty.
     */
    var ali_user_id = ""
    /**
     * Filled from the detail reply and passed to apply_two_agent as the account to follow. It
     * stays empty until that reply arrives.
     */
    var member_userid = ""
    private var page = 1
    override fun getContentView(): Int = R.layout.activity_product_details

    override fun initView() {
        // A missing "id" extra becomes the text "null" through toString(), so videoId is never null.
        videoId = intent.getStringExtra("id").toString()
        // Both requests run at the same time, with no ordering between their replies. Clicks
        // registered by initClick may fire before either reply arrives.
        getGoodsDetails()
        getUserInfo()
        initClick()
        // Only the tab flag is set here. Panel visibility changes only when one of the tab
        // handlers below runs.
        commodity_details_select.isSelected = true
    }

    private fun initClick() {
        //商品详情与评论状态切换
        commodity_details_select.click {
            // Each tab handler sets both selection flags and both panel visibilities, so exactly
            // one tab is selected and one panel is visible afterwards.
            commodity_details_select.isSelected = true
            comment_select.isSelected = false
            Product_Detail_Web.visibility = View.VISIBLE
            riotous_commodity_details_parent.visibility = View.GONE
        }
        comment_select.click {
            commodity_details_select.isSelected = false
            comment_select.isSelected = true
            Product_Detail_Web.visibility = View.GONE
            riotous_commodity_details_parent.visibility = View.VISIBLE
        }

        //点击加入购物车
        Product_AddGoodsCar.click {
            showGoodsDialog()
        }

        //点击购买
        Product_Buy.click {
            // Both buttons open the same dialog. The GoodsListener callback chosen inside the
            // dialog decides between adding to the cart and buying.
            showGoodsDialog()
        }

        //点击成为代理
        Daili_btn.click {
            var dialog = HintDialog(object : HintDialog.BtnClickListener {
                override fun okBtn(dialog: HintDialog) {
                    // An empty ali_user_id, including the case where getUserInfo has not replied
                    // yet, goes to MyUtils.zfbSQ with an empty callback. Otherwise the agent
                    // application is sent for member_userid.
                    if (ali_user_id == "") {
                        MyUtils.zfbSQ(
                            this@ProductDetailsActivity,
                            compositeDisposable
                        ) {

                        }
                    } else {
                        apply_two_agent(member_userid)
                    }
                    // The hint dialog closes as soon as the call is started, without waiting for
                    // its result.
                    dialog.dismiss()
                }

            }, "温馨提示", "我要成为商家的代理商", null)
            dialog.show(supportFragmentManager, "")
        }
    }

    //申请成为别人的代理
    fun apply_two_agent(fllow_user_id: String) {
        compositeDisposable.add(
            RetrofitClient.getInstance()
                .api.apply_two_agent("asdaklsdfd", fllow_user_id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // On success only the server message is toasted. No field of this activity
                    // changes.
                    ToastUtil.showToast(this, it.msg)
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    //加入购物车弹窗
    private fun showGoodsDialog() {
        // Returns with no feedback while the detail reply is still pending or after it failed,
        // because goodsData is unset.
        if (!::goodsData.isInitialized) return
        var dialog =
            AddGoodsCarDialog(this, goodsData.data.good.title, goodsData.data.good.old_price,
                goodsData.data.good.now_price, goodsData.data.cover_img, goodsData.data.good.good_info, object :
                    GoodsListener {
                    //加入购物车
                    override fun onAddGoodsCarClick(
                        goods_space_id: String,
                        num: Int,
                        dialog: BottomPopupView
                    ) {
                        // videoId is sent as the video_id of the cart entry.
                        cart_add(num.toString(), videoId, goods_space_id, goodsData.data.goods_id, dialog)
                    }

                    //立即购买
                    override fun onBuyClick(
                        goods_space_id: String,
                        num: Int,
                        dialog: BottomPopupView
                    ) {
                        // Buying skips the cart and goes straight to order confirmation with the
                        // chosen spec, the quantity as a string, and videoId.
                        ConfirmOrderActivity.openLiJi(
                            "1",
                            goodsData.data.goods_id,
                            num.toString(),
                            goods_space_id,
                            videoId,
                            this@ProductDetailsActivity
                        )
                    }

                })

        // Because isDestroyOnDismiss is set, each tap builds a new AddGoodsCarDialog from the
        // current goodsData.
        XPopup.Builder(this)
            .moveUpToKeyboard(false) //如果不加这个，评论弹窗会移动到软键盘上面
            .enableDrag(true)
            .isViewMode(true)
            .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
            .asCustom(dialog)
            .show()

    }

    //获取用户状态信息
    fun getUserInfo() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.user_info("asdaklsdfd", "")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    ali_user_id = it.data.user_info.ali_user_id
                    // Identity "3" or "4" hides the agent button; any other value shows it.
                    // INVISIBLE keeps the button's layout space, unlike GONE.
                    if (it.data.user_info.identity == "3") {
                        Daili_btn.visibility = View.INVISIBLE
                    } else if (it.data.user_info.identity == "4") {
                        Daili_btn.visibility = View.INVISIBLE
                    } else {
                        Daili_btn.visibility = View.VISIBLE
                    }
                }, {
                    ErrorUtils.chuliError(it, this)
                }, {

                })
        )
    }

    //获取商品详情数据
    fun getGoodsDetails() {
        // The loading indicator is hidden on both error and completion, so it does not stay up
        // after a failed request.
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.get_good_video("asdaklsdfd", videoId)
                .compose(RxScheduler.Obs_io_main())
                .subscribe(
                    {
                        goodsData = it.data
                        member_userid = it.data.data.member_userid
                        // Marks the first spec as the default selection, but only when the spec
                        // list is not empty.
                        if (goodsData.data.good.good_info.size > 0) {
                            goodsData.data.good.good_info.get(0).ischeck = true
                        }

                        //设置视频地址与封面图
                        jz_video.setUp(it.data.data.url, "")
                        // CENTER_CROP fills the poster area, cropping the image rather than
                        // letterboxing it.
                        jz_video.posterImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        ImageUtils.loadImage(
                            this,
                            it.data.data.cover_img,
                            jz_video.posterImageView
                        )
                        //设置视频画面显示类型
                        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP)
                        // Playback starts automatically once the source has preloaded.
                        jz_video.startVideoAfterPreloading()
                        //继续其他设置
                        Product_Price.text = "￥" + it.data.data.good.now_price
                        dialog_price_old.text = "￥" + it.data.data.good.old_price
                        // This assignment replaces all of the paint's flags with strike-through
                        // plus anti-alias, so the old price appears crossed out.
                        dialog_price_old.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                        Product_Title.text = it.data.data.good.title
                        // For example, sales 12 becomes "销量12笔".
                        Product_see_number.text = "销量" + it.data.data.good.sales + "笔"
                        Product_Content.text = it.data.data.good.descript
                        //商品详情
                        FuWenBenUtils.setHtml(Product_Detail_Web, it.data.data.good.imgs)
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


    //加入购物车
    fun cart_add(
        num: String, video_id: String, goods_space_id: String, goods_id: String,
        dialog: BottomPopupView
    ) {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.cart_add(
                "asdaklsdfd",
                num,
                video_id,
                goods_space_id,
                goods_id
            )
                .compose(
                    RxScheduler.Obs_io_main()
                )
                .subscribe(
                    {
                        // After a successful add, the selection is reset to the first spec so the
                        // next dialog opens on the default again. Then the popup closes, the cart
                        // opens, and the server message is toasted.
                        goodsData.data.good.good_info.forEach {
                            it.ischeck = false
                        }
                        goodsData.data.good.good_info.get(0).ischeck = true

                        dialog.dismiss()
                        startActivity<GoodsCarActivity>()
                        ToastUtil.showToast(this, it.msg)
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

    override fun onBackPressed() {
        // When the player consumes the back press itself, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // All players are released whenever the page leaves the foreground, so the video does not
        // keep playing in the background. The display type is then set back to the fill-crop mode
        // used in getGoodsDetails.
        Jzvd.releaseAllVideos()
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP)
    }

    override fun onResume() {
        // Nothing is restarted here; after a pause the video only plays again if the user starts
        // it.
        super.onResume()
    }

}
