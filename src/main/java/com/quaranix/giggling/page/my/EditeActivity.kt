/*
 * Edits an existing goods listing. It loads the stored title, prices, description, unit, images
 * and spec rows, lets the user change them, then uploads newly picked images one at a time before
 * saving everything in one request. Images live in three lists: server images in selectListUrl,
 * new picks in selectList, and selectListAll, which holds server images followed by picks and is
 * what the grid shows. supImgs holds storage keys in that same order, so its size tells how many
 * entries of selectListAll already have a key. edit_goods fills the server lists that
 * onActivityResult and the upload chain index into.
 */
package com.quaranix.giggling.page.my

import android.app.Activity
import android.content.Intent

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.quaranix.giggling.R
import com.quaranix.giggling.adapter.GridImageAdapter
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.dialog.VideoDanWeiPopup
import com.quaranix.giggling.entity.EditGoodsEntity.GoodsSpace
import com.quaranix.giggling.listener.VideoLabListener
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.GlideEngine
import com.quaranix.giggling.utils.TakePhotoUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.qiniu.android.storage.UpCompletionHandler
import kotlinx.android.synthetic.main.activity_edite.*

class EditeActivity : BaseActivity() {
    // Id of the listing being edited, read from the launching intent in initView and sent with
    // both the load and the save request.
    var goods_id = ""
    lateinit var adapterImg: GridImageAdapter
    lateinit var adapterGuige: BaseQuickAdapter<GoodsSpace, BaseViewHolder>
    // Cap on images in the grid, passed both to the adapter and to the picker dialog.
    val maxSelectNum = 9
    private val onAddPicClickListener = object :
        GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            TakePhotoUtils.takePhotoDialog(
                this@EditeActivity,
                selectList,
                maxSelectNum,
                PictureConfig.MULTIPLE,
                PictureConfig.CHOOSE_REQUEST
            )
        }

    }
    // Images chosen in the picker; replaced as a whole on each picker result.
    val selectList = ArrayList<LocalMedia>()
    // What the grid shows and what preview and upload read: every entry of selectListUrl followed
    // by every entry of selectList.
    val selectListAll = ArrayList<LocalMedia>()
    // Images loaded from the server, wrapped as LocalMedia whose path and compressPath are the
    // image URL.
    val selectListUrl = ArrayList<LocalMedia>()
    // Storage keys, index-aligned with selectListAll; starts as the server's keys and grows by one
    // per finished upload.
    var supImgs = ArrayList<String>()
    // Unit chosen in the unit popup, or the stored one from edit_goods; sent as is with the save
    // request.
    var unit_id = ""
    // Taken from the stored listing and only passed back on save.
    var video_id = ""
    override fun getContentView(): Int {
        return R.layout.activity_edite
    }

    override fun initView() {
        goods_id = intent.getStringExtra("goods_id").toString()
        adapterImg = GridImageAdapter(this, onAddPicClickListener)
        adapterImg.setSelectMax(maxSelectNum)
        // Grid positions below selectListUrl.size are server images, so the same index is removed
        // from both selectListUrl and supImgs to keep them aligned; larger positions are shifted
        // down into selectList. With 2 server images, position 3 removes selectList[1].
        adapterImg.setOnItemDeleteListener {
            if (it<selectListUrl.size){
                selectListUrl.removeAt(it)
                supImgs.removeAt(it)
            }else{
                selectList.removeAt(it-selectListUrl.size)
            }
        }
        // Previews the tapped entry by its MIME type; any type other than the three listed does
        // nothing.
        adapterImg.setOnItemClickListener { position, v -> //预览图片

            if (selectListAll.size > 0) {
                val media: LocalMedia = selectListAll[position]
                when (media.mimeType) {
                    "image/jpeg" -> PictureSelector.create(this@EditeActivity)
                        .themeStyle(R.style.picture_default_style)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(
                            position,
                            selectListAll
                        )
                    "1" -> PictureSelector.create(
                        this@EditeActivity
                    )
                        .externalPictureAudio(media.path)
                    "" -> PictureSelector.create(this@EditeActivity)
                        .externalPictureVideo(media.path)
                }
            }

        }
        recycler.adapter = adapterImg
        // Spec rows are edited in place in this adapter's data, which getGuiGeData reads on
        // submit.
        adapterGuige = GuigeAdapter(this)
        recycler_guige.adapter = adapterGuige
        // The load is asynchronous, so the fields fill in after initView returns.
        edit_goods()
        initClick()
    }

    private fun initClick() {
        // Appends one new spec row; its values are then typed in through GuigeAdapter.
        add_btn.click {
            val list = ArrayList<GoodsSpace>()
            list.add(GoodsSpace("", "0", "", ""))
            adapterGuige.addData(list)
        }
        //商品单位
        val popup = VideoDanWeiPopup(this)
        // The popup is built once outside the click handler and, with isDestroyOnDismiss(false),
        // the same instance is shown on every tap.
        video_danwei.click {

            val builder = XPopup.Builder(this).moveUpToKeyboard(false)
                .enableDrag(true)
                .isViewMode(true)
                .isDestroyOnDismiss(false)
                .setPopupCallback(object : VideoLabListener {
                    override fun onShow(popupView: BasePopupView?) {}
                    override fun onDismiss(popupView: BasePopupView?) {}
                    override fun beforeShow(popupView: BasePopupView?) {}
                    override fun beforeDismiss(popupView: BasePopupView?) {}
                    override fun onDrag(popupView: BasePopupView?, value: Int, percent: Float, upOrLeft: Boolean) {}
                    override fun onBackPressed(popupView: BasePopupView?): Boolean {
                        return false
                    }
                    override fun onKeyBoardStateChanged(popupView: BasePopupView?, height: Int) {}
                    override fun onCreated(popupView: BasePopupView?) {}
                    // The popup reports the chosen unit's id in data and its label in titles.
                    override fun submitOk(data: String, titles: String) {
                        video_danwei.text = titles
                        unit_id = data
                    }
                })
            builder
                .asCustom(popup)
                .show()
        }

        sub_btn.click {
            // Checks run in order; the first failing one shows its message and stops the submit.
            if (et_good_title.text.isNullOrEmpty()) {
                ToastUtil.showToast(this, "请输入商品标题")
                return@click
            }
            if (et_old_price.text.isNullOrEmpty()) {
                ToastUtil.showToast(this, "请输入原价")
                return@click
            }
            if (et_now_price.text.isNullOrEmpty()) {
                ToastUtil.showToast(this, "请输入现价")
                return@click
            }

            // Server images and new picks together must not be empty, so supImgs is non-empty
            // before edit_goods_data joins it with commas.
            if (selectListAll.size <= 0) {
                ToastUtil.showToast(this, "请上传商品图片")
                return@click
            }

            if (et_goods_hint.text.isNullOrEmpty()) {
                ToastUtil.showToast(this, "请输入商品描述")
                return@click
            }
            // null means at least one spec row has an empty field.
            if (getGuiGeData() == null) {
                ToastUtil.showToast(this, "规格参数不能为空")
                return@click
            }

            // With new picks not yet uploaded, the upload chain runs first and submits when it
            // finishes. Otherwise the current keys are saved directly.
            if (supImgs.size < selectListAll.size) {
                // supImgs holds the server images' keys and those of picks already uploaded, so
                // its size is the index of the next pick in selectListAll. With 3 server images
                // and 2 new picks, this uploads index 3.
                val compressPath = selectListAll[supImgs.size].compressPath
                submitImgs(compressPath)
            } else {
                edit_goods_data()
            }

        }
    }

    // Uploads one image file and, on success, either uploads the next pending one or saves the
    // listing, so edit_goods_data runs only once every pick has a key. Each step first fetches a
    // fresh upload token, and the filename returned with it is used as the storage key.
    private fun submitImgs(compressPath: String) {
        // The loading indicator stays up across the whole chain and is hidden on a failed step or
        // when the save request finishes or fails.
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.getListImgUploadToken("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                .subscribe(
                    { bean ->
                        getUpDateManager().put(compressPath, bean.data.filename, bean.data.token,
                            UpCompletionHandler { key, info, json ->
                                if (json?.optString("code") == "200") {
                                    // Appending the reported key advances the index used to pick
                                    // the next file.
                                    supImgs.add(key)
                                    if (supImgs.size < selectListAll.size) {
                                        val compressPath = selectListAll[supImgs.size].compressPath
                                        submitImgs(compressPath)
                                    } else {
                                        edit_goods_data()
                                    }
                                } else {
                                    // A failed upload ends the chain; nothing is submitted.
                                    hideLoading()
                                    ToastUtil.showToast(this, "上传失败，请重试")
                                }
                            }, null)
                    },
                    { e -> ErrorUtils.chuliError(e, this@EditeActivity)
                        hideLoading()
                    },
                    {}
                )
        )
    }


    // Returns the adapter's rows only if every row has non-empty descript, price and stock; one
    // blank field in any row gives null. With no rows the loop does nothing and an empty list is
    // returned.
    fun getGuiGeData(): ArrayList<GoodsSpace>? {
        for (spec in adapterGuige.data) {
            if (spec.descript == "" || spec.price == "" || spec.stock == "") {
                return null
            }
        }
        return adapterGuige.data as ArrayList<GoodsSpace>
    }

    // Sends the whole edited listing: text fields, joined image keys, unit id, spec rows as JSON
    // and the stored video id. On success it shows the server message and closes the screen.
    fun edit_goods_data() {
        // Keys are joined with a comma after each and the last comma is cut off: keys a and b give
        // "a,b," and then "a,b".
        var img = ""
        for (key in supImgs) {
            img += "$key,"
        }
        img = img.substring(0, img.length - 1)
        // Spec rows are read again at save time, so edits made while uploads ran are the ones
        // saved.
        var guige: String = Gson().toJson(getGuiGeData())
        compositeDisposable.add(
            RetrofitClient.getInstance().api
                .edit_goods_data(
                    "asdaklsdfd", goods_id,
                    et_good_title.text.toString().trim(),
                    et_old_price.text.toString().trim(),
                    et_now_price.text.toString().trim(), et_goods_hint.text.toString().trim(),
                    img, unit_id, guige, video_id
                )
                .compose(RxScheduler.Obs_io_main())
                .subscribe(
                    { bean ->
                        ToastUtil.showToast(this, bean.msg)
                        this.finish()
                    },
                    { e -> ErrorUtils.chuliError(e, this@EditeActivity)
                        hideLoading()
                    },
                    { hideLoading() }
                )
        )
    }

    // Loads the stored listing and fills the form, the image lists and the spec rows.
    fun edit_goods() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.edit_goods("asdaklsdfd", goods_id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe(
                    { bean ->
                        et_good_title.setText(bean.data.title)
                        et_old_price.setText(bean.data.old_price)
                        et_now_price.setText(bean.data.now_price)
                        video_danwei.text = bean.data.unit_name
                        unit_id = bean.data.unit_id
                        video_id = bean.data.video_id
                        et_goods_hint.setText(bean.data.descript)
                        // Each URL is wrapped as a compressed JPEG LocalMedia so the grid and
                        // preview handle it like a picked image.
                        for (url in bean.data.imgs) {
                            val media = LocalMedia()
                            media.setCompressPath(url)
                            media.isCompressed = true
                            media.setDuration(0)
                            media.setCut(false)
                            media.setMimeType("image/jpeg")
                            media.setNum(1)
                            media.setPath(url)
                            media.position = 0
                            selectListUrl.add(media)
                        }
                        // supImgs is replaced by imgs_pri, which must match imgs one to one, since
                        // the delete listener and the upload chain both rely on index alignment.
                        supImgs = bean.data.imgs_pri
                        // Only server images are in selectListAll at this point; picks are
                        // appended in onActivityResult.
                        selectListAll.addAll(selectListUrl)
                        adapterImg.setList(selectListAll)
                        adapterImg.notifyDataSetChanged()
                        adapterGuige.setList(bean.data.goods_space)
                    },
                    { e -> ErrorUtils.chuliError(e, this@EditeActivity)
                        hideLoading()
                    },
                    {
                        hideLoading()
                    }
                )
        )

    }

    // A picker result replaces all earlier picks rather than adding to them. selectListAll is then
    // rebuilt with server images first, so positions below selectListUrl.size still mean server
    // images.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // PictureConfig.CHOOSE_REQUEST is the request code passed to takePhotoDialog.
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                val images = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                selectList.clear()
                selectList.addAll(images)
                selectListAll.clear()
                selectListAll.addAll(selectListUrl)
                selectListAll.addAll(images)
                adapterImg.setList(selectListAll)
                adapterImg.notifyDataSetChanged()
            }
        }
    }
}
