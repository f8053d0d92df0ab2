/*
 * Gathers a video, a cover, a title, labels and a city, plus a product form for product videos,
 * and publishes them through a chain in which each step starts the next from its success callback.
 * submit checks the form and settles the cover path; uploadVideo, insertVideo, uploadCover and,
 * for products, uploadGoodsImg run in that order, leaving their keys in videoKey, coverKey and
 * goodsKeys for publish. The form lives in the activity's fields, filled by onActivityResult, the
 * popups and the city picker, and every failing step hides the loading view and ends the chain, so
 * another submit starts from the video.
 */
package com.quaranix.giggling.page.video

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.SPUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.quaranix.giggling.R
import com.quaranix.giggling.adapter.GridImageAdapter
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.citypicker.CityPicker
import com.quaranix.giggling.citypicker.adapter.OnPickListener
import com.quaranix.giggling.citypicker.db.CustomDBManager
import com.quaranix.giggling.citypicker.model.City
import com.quaranix.giggling.citypicker.model.LocateState
import com.quaranix.giggling.citypicker.model.LocatedCity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.dialog.VideoDanWeiPopup
import com.quaranix.giggling.dialog.VideoLabelPopup
import com.quaranix.giggling.entity.GoodsGuiGe
import com.quaranix.giggling.listener.VideoLabListener
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.TakePhotoUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils

import kotlinx.android.synthetic.main.activity_release_video.*

import org.json.JSONObject

import java.io.File
import java.io.FileOutputStream

/**
 * Publishes a video: a life video (video_type "1") or a product video (video_type "2", which also
 * puts a product on sale: title, prices, images, description, unit and specs).
 *
 * The video is recorded or picked (TakePhotoUtils.takeVdeioDialog, 10-60 s), the cover picked
 * (or, when none is, the video's first frame), labels come from VideoLabelPopup and the city is
 * the stored one (SPUtils city/lat/lon, as the home feed keeps it) or one picked in the city
 * picker.
 *
 * Publishing uploads through Qiniu one file at a time, each with a fresh token:
 * 1. the video with getVideoToken, then insert_video tells the server the file is there;
 * 2. the cover with getSntToken, named after the video's key;
 * 3. for a product, each product image with getUserUploadToken;
 * then user_upload_video (the product form for video_type "2") publishes with the keys, and the
 * screen closes.
 */
class ReleaseVideoActivity : BaseActivity() {

    /**
     * TYPE_LIFE or TYPE_GOODS; set only by showType and read by submit, uploadCover and publish.
     */
    var videoType = TYPE_LIFE

    /**
     * Each holds the latest pick for its request; the pickers are asked for one item, and only the
     * first element is used.
     */
    val videoList = ArrayList<LocalMedia>()
    val coverList = ArrayList<LocalMedia>()
    /** Product images; the grid adapter shows (and removes from) this same list. */
    val goodsList = ArrayList<LocalMedia>()

    /**
     * tagsId and unitId come from the popups; cityName, araeId, lat and lng from the stored city
     * or the picker. An empty string means not chosen, which submit checks for tagsId, unitId and
     * cityName.
     */
    var tagsId = ""
    var unitId = ""
    var cityName = ""
    var araeId = ""
    var lng = ""
    var lat = ""

    /** Keys of the uploaded files. */
    private var videoKey = ""
    private var coverKey = ""
    /**
     * Filled in upload order, so its size is also the index of the next image to upload; cleared
     * before each product upload run.
     */
    private val goodsKeys = ArrayList<String>()

    /**
     * Both adapters are created in initView, before any click can reach submit.
     */
    lateinit var adapterImg: GridImageAdapter
    lateinit var adapterGuige: GuiGeAdapter

    override fun getContentView(): Int {
        return R.layout.activity_release_video
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.release_title)

        // Life video is the default; showType also hides the product form.
        showType(TYPE_LIFE)
        type_life.click { showType(TYPE_LIFE) }
        type_goods.click { showType(TYPE_GOODS) }

        video_parent.click {
            TakePhotoUtils.takeVdeioDialog(this, videoList, 1, PictureConfig.SINGLE, REQUEST_VIDEO)
        }
        cover_parent.click {
            TakePhotoUtils.takePhotoDialog(this, coverList, 1, PictureConfig.SINGLE, REQUEST_COVER)
        }

        // The add tile opens a multi-pick capped at MAX_GOODS_IMGS, the same cap the grid is
        // given.
        adapterImg = GridImageAdapter(this, GridImageAdapter.onAddPicClickListener {
            TakePhotoUtils.takePhotoDialog(this, goodsList, MAX_GOODS_IMGS, PictureConfig.MULTIPLE, REQUEST_GOODS)
        })
        adapterImg.setSelectMax(MAX_GOODS_IMGS)
        adapterImg.setList(goodsList)
        recycler.adapter = adapterImg

        adapterGuige = GuiGeAdapter()
        recycler_guige.adapter = adapterGuige
        // The spec list starts with one empty row, matching the adapter's rule that one row always
        // stays; getGuiGeData rejects it until all three fields are typed.
        adapterGuige.setList(arrayListOf(GoodsGuiGe("", "", "")))
        add_btn.click { adapterGuige.addData(GoodsGuiGe("", "", "")) }

        initLabel()
        initUnit()
        initCity()

        sub_btn.click { submit() }
    }

    private fun showType(type: String) {
        videoType = type
        // Both buttons are restyled on every call, so switching type needs no record of the
        // previous one.
        for ((view, selected) in listOf(type_life to (type == TYPE_LIFE), type_goods to (type == TYPE_GOODS))) {
            view.isSelected = selected
            view.setBackgroundColor(if (selected) Color.parseColor("#EE371F") else Color.parseColor("#F5F5F5"))
            view.setTextColor(if (selected) Color.WHITE else Color.parseColor("#333333"))
        }
        // Only visibility changes: product fields keep what was typed when switching back to a
        // life video, and publish leaves them out then.
        goods_layout.visibility = if (type == TYPE_GOODS) View.VISIBLE else View.GONE
    }

    /** VideoLabelPopup and VideoDanWeiPopup answer through the popup callback. */
    private fun popupCallback(ok: (String, String) -> Unit) = object : VideoLabListener {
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
        // submitOk passes the popup's two strings straight to ok: ids and titles for labels, id
        // and name for the unit.
        override fun submitOk(data: String, titles: String) {
            ok(data, titles)
        }
    }

    /** 视频标签: several labels, their ids sent comma-joined as tags_id. */
    private fun initLabel() {
        // One popup instance is built here and reused on every tap; isDestroyOnDismiss(false)
        // keeps it alive between shows, so the same view is shown again rather than rebuilt.
        val popup = VideoLabelPopup(this)
        video_label.click {
            XPopup.Builder(this).moveUpToKeyboard(false)
                .enableDrag(true)
                .isViewMode(true)
                .isDestroyOnDismiss(false)
                .setPopupCallback(popupCallback { ids, titles ->
                    tagsId = ids
                    // Each confirmation replaces the previous tagsId and label text.
                    video_label.text = titles
                })
                .asCustom(popup)
                .show()
        }
    }

    /** 商品单位: one unit, its id sent as unit_id. */
    private fun initUnit() {
        // Same pattern as initLabel, with one instance reused across taps.
        val popup = VideoDanWeiPopup(this)
        video_danwei.click {
            XPopup.Builder(this).moveUpToKeyboard(false)
                .enableDrag(true)
                .isViewMode(true)
                .isDestroyOnDismiss(false)
                .setPopupCallback(popupCallback { id, name ->
                    unitId = id
                    video_danwei.text = name
                })
                .asCustom(popup)
                .show()
        }
    }

    /**
     * The stored city (kept by the home feed's locating and picking) is the default; its arae_id is
     * looked up by name in the picker's city list, which also knows a located "上海市" as "上海".
     */
    private fun initCity() {
        // Nothing is preset when no city is stored, so submit asks for a city until the picker is
        // used.
        val stored = SPUtils.getInstance().getString("city")
        if (!stored.isNullOrEmpty()) {
            cityName = stored
            lat = SPUtils.getInstance().getString("lat") ?: ""
            lng = SPUtils.getInstance().getString("lon") ?: ""
            // When findCity knows no such name, araeId stays empty and is sent as it is.
            araeId = findCityId(stored)
            video_city.text = stored
        }
        video_city.click {
            CityPicker.from(this)
                .enableAnimation(true)
                .setLocatedCity(null)
                .setDbManager(CustomDBManager(this, null))
                .setOnPickListener(object : OnPickListener {
                    override fun onPick(position: Int, data: City?) {
                        // A null pick leaves the current city unchanged.
                        if (data == null) return
                        cityName = data.name
                        // The picked city's numeric id is sent as araeId text, together with its
                        // coordinates.
                        araeId = data.id.toString()
                        lat = data.lat
                        lng = data.lng
                        video_city.text = data.name
                    }

                    // The picker's "当前定位" shows the stored city, as on the home feed.
                    override fun onLocate() {
                        val city = SPUtils.getInstance().getString("city")
                        if (!city.isNullOrEmpty()) {
                            // The located entry is filled only when a city is stored; otherwise
                            // locateComplete is not called here.
                            CityPicker.from(this@ReleaseVideoActivity).locateComplete(
                                LocatedCity(city, city, SPUtils.getInstance().getString("lon"), SPUtils.getInstance().getString("lat")),
                                LocateState.SUCCESS
                            )
                        }
                    }

                    override fun onCancel() {}
                })
                .show()
        }
    }

    private fun findCityId(name: String): String {
        // A new CustomDBManager is made per lookup; the found city's id becomes the string, or an
        // empty one when there is none.
        return CustomDBManager(this, null).findCity(name)?.id?.toString() ?: ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks change nothing, and a null result list also returns early.
        if (resultCode != Activity.RESULT_OK) return
        val picked = PictureSelector.obtainMultipleResult(data) ?: return
        when (requestCode) {
            REQUEST_VIDEO -> {
                // The new pick replaces the old one, and the preview shows its first item through
                // filePath.
                videoList.clear()
                videoList.addAll(picked)
                if (videoList.isNotEmpty()) {
                    ImageUtils.loadImage(this, filePath(videoList[0]), video_img)
                    video_hint.visibility = View.GONE
                }
            }
            REQUEST_COVER -> {
                coverList.clear()
                coverList.addAll(picked)
                if (coverList.isNotEmpty()) {
                    ImageUtils.loadImage(this, filePath(coverList[0]), cover_img)
                    cover_hint.visibility = View.GONE
                }
            }
            REQUEST_GOODS -> {
                // The new pick replaces the earlier one, as the gallery showed it selected.
                goodsList.clear()
                goodsList.addAll(picked)
                // setList is given the same goodsList object and then redrawn, since the list's
                // contents changed in place.
                adapterImg.setList(goodsList)
                adapterImg.notifyDataSetChanged()
            }
        }
    }

    /** The file to upload: the compressed copy when there is one, else the file itself. */
    private fun filePath(media: LocalMedia): String {
        // Example: a compressed item with a compressPath uploads that copy; otherwise the first
        // non-empty of realPath, androidQToPath and path wins, else an empty string.
        return when {
            media.isCompressed && !media.compressPath.isNullOrEmpty() -> media.compressPath
            !media.realPath.isNullOrEmpty() -> media.realPath
            !media.androidQToPath.isNullOrEmpty() -> media.androidQToPath
            else -> media.path ?: ""
        }
    }

    /** Checks in screen order; the first thing missing is toasted. */
    fun submit() {
        if (videoList.isEmpty()) {
            ToastUtil.showToast(this, "请选择视频")
            return
        }
        if (et_title.text.toString().trim().isEmpty()) {
            ToastUtil.showToast(this, "请输入视频标题")
            return
        }
        if (tagsId.isEmpty()) {
            ToastUtil.showToast(this, "请选择视频标签")
            return
        }
        if (cityName.isEmpty()) {
            ToastUtil.showToast(this, "请选择城市")
            return
        }
        // Product checks run only for product videos, still in screen order.
        if (videoType == TYPE_GOODS) {
            if (et_good_title.text.toString().trim().isEmpty()) {
                ToastUtil.showToast(this, "请输入商品标题")
                return
            }
            if (et_old_price.text.toString().trim().isEmpty()) {
                ToastUtil.showToast(this, "请输入原价")
                return
            }
            if (et_now_price.text.toString().trim().isEmpty()) {
                ToastUtil.showToast(this, "请输入现价")
                return
            }
            if (goodsList.isEmpty()) {
                ToastUtil.showToast(this, "请上传商品图片")
                return
            }
            if (et_goods_hint.text.toString().trim().isEmpty()) {
                ToastUtil.showToast(this, "请输入商品描述")
                return
            }
            if (unitId.isEmpty()) {
                ToastUtil.showToast(this, "请选择商品单位")
                return
            }
            if (getGuiGeData() == null) {
                ToastUtil.showToast(this, "规格参数不能为空")
                return
            }
        }
        // Without a picked cover, the video's first frame is written to the cache and used; null
        // means the frame could not be read, and the cover toast shows.
        val coverPath = if (coverList.isNotEmpty()) filePath(coverList[0]) else firstFrame(filePath(videoList[0]))
        if (coverPath.isNullOrEmpty()) {
            ToastUtil.showToast(this, "请选择视频封面")
            return
        }

        // Loading stays shown across the whole upload chain and is hidden only on a failure or
        // when publish completes.
        showLoading(1)
        uploadVideo(filePath(videoList[0]), coverPath)
    }

    /** The video's first frame as a JPEG in the cache, or null when it cannot be read. */
    private fun firstFrame(videoPath: String): String? {
        // getFrameAtTime(0) asks for the frame at time zero; the JPEG is written at quality 85
        // under a name built from the current millis, so repeated submits write new files.
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            val frame = retriever.getFrameAtTime(0) ?: return null
            val file = File(cacheDir, "cover_" + System.currentTimeMillis() + ".jpg")
            FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.JPEG, 85, it) }
            file.absolutePath
        } catch (e: Exception) {
            // Any failure, such as an unreadable path, answers null rather than throwing into
            // submit.
            null
        } finally {
            // release is wrapped too, so a failure there cannot replace the result.
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
    }

    /** Qiniu's answer counts as done when the upload server says code "200", as elsewhere here. */
    private fun uploaded(info: ResponseInfo?, json: JSONObject?): Boolean {
        // Only the JSON body decides: a body whose code is "200" counts as uploaded, a null body
        // or any other code does not.
        return json != null && json.optString("code") == "200"
    }

    /**
     * Every failed upload ends here: the chain stops, and keys already stored stay in the fields
     * until the next submit overwrites them.
     */
    private fun uploadFailed() {
        hideLoading()
        ToastUtil.showToast(this, "上传失败，请重试")
    }

    /** 1. 视频: getVideoToken, upload, then insert_video with the key. */
    private fun uploadVideo(videoPath: String, coverPath: String) {
        // The token call gives a filename and token; the file is handed to upDateManager.put with
        // that filename as key, and the key the handler reports is what later steps use.
        compositeDisposable.add(
            RetrofitClient.getInstance().api.getVideoToken("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ bean ->
                    upDateManager.put(videoPath, bean.data.filename, bean.data.token,
                        UpCompletionHandler { key, info, json ->
                            if (uploaded(info, json)) {
                                // The key is stored before insertVideo, which sends it.
                                videoKey = key
                                insertVideo(coverPath)
                            } else {
                                uploadFailed()
                            }
                        }, null)
                }, {
                    ErrorUtils.chuliError(it, this)
                    // An error in the token request ends the chain here, before any upload.
                    hideLoading()
                })
        )
    }

    private fun insertVideo(coverPath: String) {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.insert_video("asdaklsdfd", videoKey)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // The cover upload begins only after the server accepted insert_video.
                    uploadCover(coverPath)
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                })
        )
    }

    /** 2. 封面: getSntToken with the video's key as vname. */
    private fun uploadCover(coverPath: String) {
        // videoKey is already set here, because this step only runs from insertVideo's success.
        compositeDisposable.add(
            RetrofitClient.getInstance().api.getSntToken("asdaklsdfd", videoKey)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ bean ->
                    upDateManager.put(coverPath, bean.data.filename, bean.data.token,
                        UpCompletionHandler { key, info, json ->
                            if (uploaded(info, json)) {
                                coverKey = key
                                // A product video continues with its images, starting from an
                                // empty goodsKeys so index 0 goes first; a life video publishes
                                // now.
                                if (videoType == TYPE_GOODS) {
                                    goodsKeys.clear()
                                    uploadGoodsImg()
                                } else {
                                    publish()
                                }
                            } else {
                                uploadFailed()
                            }
                        }, null)
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                })
        )
    }

    /** 3. 商品图片, one after another: goodsKeys.size is the index of the next one. */
    private fun uploadGoodsImg() {
        // Example: with three images, uploads run for indexes 0, 1 and 2, each key added before
        // the next starts; after the third, size 3 equals the list size and publish runs. submit
        // ensures the list is not empty, so index 0 exists on the first call.
        val path = filePath(goodsList[goodsKeys.size])
        compositeDisposable.add(
            RetrofitClient.getInstance().api.getUserUploadToken("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ bean ->
                    upDateManager.put(path, bean.data.filename, bean.data.token,
                        UpCompletionHandler { key, info, json ->
                            if (uploaded(info, json)) {
                                goodsKeys.add(key)
                                if (goodsKeys.size < goodsList.size) uploadGoodsImg() else publish()
                            } else {
                                uploadFailed()
                            }
                        }, null)
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                })
        )
    }

    /** 上传视频: the basic form for a life video, the product form for a product video. */
    private fun publish() {
        // The title and product fields are read again from the views at publish time, not when
        // submit checked them.
        val title = et_title.text.toString().trim()
        // Both forms share the first ten arguments; the product form adds product title, both
        // prices, the image keys comma-joined, description, specs as JSON and unit.
        val call = if (videoType == TYPE_GOODS) {
            RetrofitClient.getInstance().api.user_upload_video(
                "asdaklsdfd", videoType, title, tagsId, coverKey, araeId, lng, lat, cityName, videoKey,
                et_good_title.text.toString().trim(),
                et_old_price.text.toString().trim(),
                et_now_price.text.toString().trim(),
                goodsKeys.joinToString(","),
                et_goods_hint.text.toString().trim(),
                Gson().toJson(getGuiGeData()),
                unitId
            )
        } else {
            RetrofitClient.getInstance().api.user_upload_video(
                "asdaklsdfd", videoType, title, tagsId, coverKey, araeId, lng, lat, cityName, videoKey
            )
        }
        compositeDisposable.add(
            call.compose(RxScheduler.Obs_io_main())
                .subscribe({
                    ToastUtil.showToast(this, it.msg)
                    // My page's video lists reload.
                    RxBus.getDefault().post("", Global.REFRESH_MY_VIDEO)
                    finish()
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    // Completion hides loading; on success finish has already been asked for.
                    hideLoading()
                })
        )
    }

    /** The spec rows, or null when there is none or one has an empty field. */
    fun getGuiGeData(): List<GoodsGuiGe>? {
        // The adapter's own items are returned, so the typed text already sits in them through the
        // row watchers.
        val rows = adapterGuige.data
        if (rows.isEmpty()) return null
        for (row in rows) {
            // Blank counts as empty: a field of only spaces fails the check.
            if (row.descript.trim().isEmpty() || row.price.trim().isEmpty() || row.stock.trim().isEmpty()) return null
        }
        return rows
    }

    /**
     * Spec rows (item_goods_guige): name, price and stock typed straight into the row's GoodsGuiGe.
     * One row always stays.
     */
    inner class GuiGeAdapter : BaseQuickAdapter<GoodsGuiGe, BaseViewHolder>(R.layout.item_goods_guige) {
        override fun convert(holder: BaseViewHolder, item: GoodsGuiGe) {
            // Each field's watcher writes into this item's GoodsGuiGe, so no save step is needed
            // before getGuiGeData.
            bind(holder.getView(R.id.tv_gui_name), item.descript) { item.descript = it }
            bind(holder.getView(R.id.tv_price), item.price) { item.price = it }
            bind(holder.getView(R.id.tv_kuchun), item.stock) { item.stock = it }
            holder.getView<ImageView>(R.id.delete_btn).click {
                // With one row left the delete is refused and toasted; otherwise the row at the
                // holder's current position goes.
                if (data.size < 2) {
                    ToastUtil.showToast(this@ReleaseVideoActivity, "最少保留一个规格")
                } else {
                    removeAt(holder.layoutPosition)
                }
            }
        }

        /** A recycled row drops the watcher of the item it showed before. */
        private fun bind(edit: EditText, value: String, set: (String) -> Unit) {
            (edit.getTag(R.id.tv_gui_name) as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
            // setText comes after removing the old watcher, so filling a recycled row does not
            // write this value into the item it showed before.
            edit.setText(value)
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    set(s?.toString() ?: "")
                }
            }
            edit.addTextChangedListener(watcher)
            // The watcher is kept in a tag so the next bind of this EditText can find and remove
            // it; all three fields use the same tag key, each on its own view.
            edit.setTag(R.id.tv_gui_name, watcher)
        }
    }

    /**
     * TYPE values are sent as video_type, the REQUEST codes tell onActivityResult which pick came
     * back, and MAX_GOODS_IMGS caps the product images.
     */
    companion object {
        const val TYPE_LIFE = "1"
        const val TYPE_GOODS = "2"
        const val REQUEST_GOODS = 188
        const val REQUEST_VIDEO = 189
        const val REQUEST_COVER = 190
        const val MAX_GOODS_IMGS = 9
    }
}
