/*
 * Base activity for picking up to maxSelectNum images into a grid. initView asks for storage
 * permission and builds the adapter, whose add button opens the picker dialog and whose items open
 * a preview. When the picker returns, onActivityResult refills imgLists, passes it to submitImgs
 * and redraws the grid. A return from the permission settings screen closes the activity if
 * storage is still denied.
 */
package com.quaranix.giggling.base

import android.app.Activity
import android.content.Intent

import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.quaranix.giggling.R
import com.quaranix.giggling.adapter.GridImageAdapter
import com.quaranix.giggling.utils.GlideEngine
import com.quaranix.giggling.utils.TakePhotoUtils
import com.quaranix.giggling.utils.ToastUtil

/**
 * Subclasses receive the picked images through submitImgs after each successful pick with request
 * code PictureConfig.CHOOSE_REQUEST.
 */
abstract class BaseTakePhotoActivity : BaseActivity() {
    abstract fun submitImgs(imgs: ArrayList<LocalMedia>)

    /**
     * 最大选择图片数量
     */
    var maxSelectNum = 9

    /**
     * One list instance is passed to the picker dialog, the preview and the adapter. It is
     * refilled, never reassigned, so each holder keeps seeing the current picks.
     */
    var imgLists: ArrayList<LocalMedia> = java.util.ArrayList()
    override fun initView() {
        val permissions = Permission.Group.STORAGE
        initPrimission(permissions)
        adapterImg = GridImageAdapter(this, onAddPicClickListener)
        // maxSelectNum is read once here, so later changes must go through setMaxNum to reach the
        // adapter.
        adapterImg.selectMax = maxSelectNum
        adapterImg.setOnItemDeleteListener(GridImageAdapter.onItemDeleteListener {

        })
        // position indexes imgLists. A JPEG opens the preview starting at the tapped image, and a
        // mime type matching none of the branches does nothing.
        adapterImg.setOnItemClickListener { position, v ->
            if (imgLists.size > 0) {
                val media = imgLists[position]
                val mimeType = media.mimeType
                when (mimeType) {
                    "1" -> PictureSelector.create(this).externalPictureAudio(media.path)
                    "" -> PictureSelector.create(this).externalPictureVideo(media.path)
                    "image/jpeg" -> PictureSelector.create(this).themeStyle(R.style.picture_default_style)
                            .imageEngine(GlideEngine.createGlideEngine()).openExternalPreview(position, imgLists)
                }
            }
        }
    }

    /**
     * 动态设置最大支持图片数量
     *
     * @param maxnum
     */
    fun setMaxNum(maxnum: Int) {
        // adapterImg is lateinit, so calling this before initView throws.
        maxSelectNum = maxnum
        adapterImg.selectMax = maxSelectNum
    }

    lateinit var adapterImg: GridImageAdapter
    private val onAddPicClickListener = GridImageAdapter.onAddPicClickListener {
        // Request code PictureConfig.CHOOSE_REQUEST here must match the branch in onActivityResult
        // that reads the result.
        TakePhotoUtils.takePhotoDialog(this, imgLists,
                maxImg = maxSelectNum,
                type = PictureConfig.MULTIPLE,
                requestCode = PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // The result is copied into imgLists, not assigned to it. For example, 2
                    // earlier picks and a new result of 4 leave exactly those 4.
                    val list = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                    imgLists.clear()
                    for (media in list) {
                        imgLists.add(media)
                    }
                    submitImgs(imgLists)
                    adapterImg.setList(imgLists)
                    adapterImg.notifyDataSetChanged()
                }
                // returned from the permission settings screen
                1025 -> if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
                    ToastUtil.showToast(this, "拒绝权限将不能上传图片")
                    finish()
                }
            }
        }
    }
}
