/*
 * Shows a share board for one video in a list, where the standard social platforms sit beside
 * three custom buttons for forwarding, reporting and blocking. Tapping a platform builds a web
 * link for the video, or for its goods item, and hands it to the Umeng share SDK. When a share
 * succeeds, `shareListener` reports the platform to the server through one of the `share_*`
 * methods. Forwarding and blocking call the API directly, and every request is added to the
 * caller's `compositeDisposable` so the caller can dispose of it.
 */
package com.quaranix.giggling.model

import android.app.Activity
import android.content.Context
import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.just.agentweb.LogUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.my.ReportActivity
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.view.ErrorUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.PlatformName
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.startActivity

/**
 * `context` must be a `BaseActivity`, because `showShareDialog` casts it to that type and to
 * `Activity`; `activity` supplies the loading indicator and the fragment manager.
 */
class ShareModel(val context: Context, val compositeDisposable: CompositeDisposable, val activity: BaseActivity) {

    /**
     * Rebuilt on every `showShareDialog` call, and holds the board until `open` is called on it.
     */
    private var mShareAction: ShareAction? = null
    /**
     * A single board config shared by every dialog this instance opens; its menu background is set
     * again on each call.
     */
    val config = ShareBoardConfig()


    /**
     * Attached to each actual platform share, so its callbacks fire for the one platform the user
     * picked.
     */
    private val shareListener = object : UMShareListener {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        override fun onStart(platform: SHARE_MEDIA) {

            LogUtils.e("tag", "开始分享，分享的平台是：" + platform)
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */

        override fun onResult(platform: SHARE_MEDIA) {
            // A successful share is reported to the server once per platform; any other platform
            // is ignored.
            when (platform) {
                SHARE_MEDIA.WEIXIN -> share_wx()
                SHARE_MEDIA.WEIXIN_CIRCLE -> share_circle()
                SHARE_MEDIA.QQ -> share_qq()
                SHARE_MEDIA.QZONE -> share_qq_circle()
                SHARE_MEDIA.SINA -> share_weibo()
                else -> {
                }
            }

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            // The toast shows the throwable's string form, so users see the raw error text.
            ToastUtil.showToast(context, "分享失败,失败的原因是" + t)
            LogUtils.e("tag", "分享失败,失败的原因是" + t)
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */

        override fun onCancel(platform: SHARE_MEDIA) {
            // A cancelled share only shows a toast; nothing is reported to the server.
            ToastUtil.showToast(context, "取消分享")


        }
    }

    /**
     * `position` indexes `adapter`, and the item is read only when a board entry is clicked.
     */
    fun showShareDialog(viedo_type: Int, position: Int,  adapter: BaseQuickAdapter<HomeVideoListEntity.Data, BaseViewHolder>) {


        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE)

        mShareAction = ShareAction(context as BaseActivity)
                .withText("你好，世界")
                .setDisplayList(SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA)

        if (viedo_type == 1) {
            // Custom buttons reuse `PlatformName` constants as keys so the click callback can
            // identify them by `mKeyword`; the icons are passed as resource ids turned into
            // strings.
            mShareAction!!
                    .addButton("转发", PlatformName.VKONTAKTE, R.mipmap.share_forward.toString(), null)
                    .addButton("举报", PlatformName.TUMBLR, R.mipmap.ic_voilation.toString(), null)
                    .addButton("屏蔽/拉黑", PlatformName.WHATSAPP, R.mipmap.ic_black.toString(), null)

        } else {
            mShareAction!!
                    .addButton("转发", PlatformName.VKONTAKTE, R.mipmap.share_forward.toString(), null)
                    .addButton("举报", PlatformName.TUMBLR, R.mipmap.ic_voilation.toString(), null)
                    .addButton("屏蔽/拉黑", PlatformName.WHATSAPP, R.mipmap.ic_black.toString(), null)

        }


        // Replaces the board's default handling, so every tap, both custom buttons and real
        // platforms, arrives here.
        mShareAction!!.setShareboardclickCallback(object : ShareBoardlistener {

            override fun onclick(snsPlatform: SnsPlatform?, share_media: SHARE_MEDIA?) {
                val video = adapter.getItem(position)


                // The forward button calls the API and returns before any share content is built.
                if (snsPlatform!!.mKeyword == PlatformName.VKONTAKTE) {


                    forward_video(video.id)
                    return
                } else if (snsPlatform.mKeyword == PlatformName.DROPBOX || snsPlatform.mKeyword == PlatformName.DINGTALK) {
                    // 这两个按钮不做额外处理
                } else if (snsPlatform.mKeyword == PlatformName.TUMBLR) {

                    // Reporting opens `ReportActivity` with the uploader's id and the video id as
                    // extras.
                    context.startActivity<ReportActivity>("user_id" to video.member_userId,
                            "video_id" to video.id)
                    return
                } else if (snsPlatform.mKeyword == PlatformName.WHATSAPP) {



                    // Blocking happens only if the user confirms; the dialog closes as soon as the
                    // request is started, not when it finishes.
                    HintDialog(object :HintDialog.BtnClickListener{
                        override fun okBtn(dialog: HintDialog) {
                            block(video.member_userId,adapter,position)
                            dialog.dismiss()
                        }
                    },"温馨提示","确定拉黑该用户？",null).show(activity.supportFragmentManager,"")
                    return
                }

                // Real platforms reach this point, and so do the `DROPBOX` and `DINGTALK`
                // keywords, because their branch falls through.
                val umWeb: UMWeb

                // A `video_type` of "2" shares the goods page and appends the price to the title,
                // so title "Tea" with `now_price` "9.9" becomes "Tea9.9元/".
                if (video.video_type == "2") {
                    umWeb = UMWeb("https://api.sharehost.example/api/h5/good_h5?good_id=" + video.good.id)
                    umWeb.title = video.title + video.good.now_price + "元/"//标题
                    umWeb.description = video.user_name //描述

                } else {
                    umWeb = UMWeb("https://api.sharehost.example/api/h5/video_h5?video_id=" + video.id)
                    umWeb.title = video.title//标题
                    umWeb.description = video.user_name //描述
                }


                // The video's cover image URL becomes the link thumbnail.
                umWeb.setThumb(UMImage(context, video.cover_img))  //缩略图
                // A separate `ShareAction` performs the actual share to the chosen `share_media`,
                // with `shareListener` as its callback.
                ShareAction(context as Activity?)
                        .withMedia(umWeb)
                        .setPlatform(share_media)
                        .setCallback(shareListener)
                        .share();

            }
        });


        // Nothing is shown until `open` runs, so this call must come after the buttons and the
        // callback are set.
        mShareAction!!.open(config);


    }

    // 友盟分享统计
    fun share_wx() {
        // Reports a WeChat share; the response is ignored and errors go to `ErrorUtils`, with no
        // loading indicator.
        compositeDisposable.add(
                RetrofitClient.getInstance().api.share_wx("asdaklsdfd")
                        .compose(RxScheduler.Obs_io_main())
                        .subscribe({ response ->


                        }, { e ->
                    ErrorUtils.chuliError(e, context)
                }, {
                }))
    }

    fun share_circle() {
        // Reports a WeChat Moments share, with the same fire-and-forget handling as `share_wx`.
        compositeDisposable.add(
                RetrofitClient.getInstance().api.share_circle("asdaklsdfd")
                        .compose(RxScheduler.Obs_io_main())
                        .subscribe({ response ->


                        }, { e ->
                    ErrorUtils.chuliError(e, context)
                }, {
                }))
    }

    fun share_qq() {
        // Reports a QQ share; only failures are surfaced.
        compositeDisposable.add(
                RetrofitClient.getInstance().api.share_qq("asdaklsdfd")
                        .compose(RxScheduler.Obs_io_main())
                        .subscribe({ response ->


                        }, { e ->
                    ErrorUtils.chuliError(e, context)
                }, {
                }))
    }

    fun share_qq_circle() {
        // Reports a QZone share; the request is added to the caller's disposable.
        compositeDisposable.add(
                RetrofitClient.getInstance().api.share_qq_circle("asdaklsdfd")
                        .compose(RxScheduler.Obs_io_main())
                        .subscribe({ response ->


                        }, { e ->
                    ErrorUtils.chuliError(e, context)
                }, {
                }))
    }

    fun share_weibo() {
        // Reports a Weibo share, the last platform mapped in `onResult`.
        compositeDisposable.add(
                RetrofitClient.getInstance().api.share_weibo("asdaklsdfd")
                        .compose(RxScheduler.Obs_io_main())
                        .subscribe({ response ->


                        }, { e ->
                    ErrorUtils.chuliError(e, context)
                }, {
                }))
    }


    //转发该视频

    fun forward_video(videoId: String) {
        // The loading indicator is hidden on error or on completion, but not in `onNext`.
        activity.showLoading(1)
        compositeDisposable.add(
                RetrofitClient.getInstance().api.forward_video("asdaklsdfd", videoId)
                        .compose(RxScheduler.Obs_io_main())
                        .subscribe({ response ->


                            ToastUtil.showToast(context, response.msg)
                            // Posts an empty event tagged `REFRESH_MY_VIDEO` so any RxBus
                            // subscribers on that tag can reload.
                            RxBus.getDefault().post("", Global.REFRESH_MY_VIDEO)

                        }, { e ->
                    ErrorUtils.chuliError(e, context)
                    activity.hideLoading()
                }, {
                    activity.hideLoading()
                }))
    }


    //拉黑

    fun block(uid: String,adapter: BaseQuickAdapter<HomeVideoListEntity.Data, BaseViewHolder>,position: Int) {
        // The same loading pattern as `forward_video`: shown here, and hidden when the stream ends
        // or fails.
        activity.showLoading(1)
        compositeDisposable.add(
                RetrofitClient.getInstance().api.block("asdaklsdfd", uid)
                        .compose(RxScheduler.Obs_io_main())
                        .subscribe({ response ->
                            ToastUtil.showToast(context, response.msg)
                            // Removes from the adapter the row the board was opened for, using the
                            // index captured when the dialog was shown.
                            adapter.removeAt(position)

                        }, { e ->
                    ErrorUtils.chuliError(e, context)
                    activity.hideLoading()
                }, {
                    activity.hideLoading()
                }))
    }

}
