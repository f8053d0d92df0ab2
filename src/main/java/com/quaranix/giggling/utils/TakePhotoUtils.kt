/*
 * Offers two bottom action sheets that start PictureSelector either in camera mode or in gallery
 * mode, one for video and one for images, plus a formatter that turns a byte count into a short
 * size string. Each sheet is shown first. Its item listener then starts the selector for the
 * tapped row and dismisses the sheet. The picked media come back to the given activity under
 * requestCode, so the caller must handle that code in its result callback.
 */
package com.quaranix.giggling.utils

import com.flyco.dialog.listener.OnOperItemClickL
import android.app.Activity
import com.flyco.dialog.widget.ActionSheetDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import java.text.DecimalFormat

object TakePhotoUtils {

    /**
     * Row 0 records video within the limits set below. Any other row opens the video gallery with
     * the current selection passed in and the camera tile turned off. maxImg, type and requestCode
     * go straight to the selector.
     */
    fun takeVdeioDialog(activity: Activity, selectList: List<LocalMedia>, maxImg: Int, type: Int, requestCode: Int) {
        val items = arrayOf("拍摄", "相册")
        val dialog =
            ActionSheetDialog(activity, items, null)
        dialog.title("拍摄或相册选择")
            .titleTextSize_SP(12.0f)
            .itemTextSize(14.5f)
        dialog.show()

        dialog.setOnOperItemClickL(OnOperItemClickL { parent, view, position, id ->
            if (position == 0) {
                //相机
                PictureSelector.create(activity)
                    .openCamera(PictureMimeType.ofVideo())
                    .selectionMode(type)
                    .recordVideoMinSecond(10)//10秒录制时长
                    .videoMinSecond(10)//10秒录制时长
                    .recordVideoSecond(60)//60秒录制时长
                    .maxSelectNum(maxImg)
                    .minSelectNum(1)
                    .synOrAsy(true) //同步true或异步false 压缩
                    .compressQuality(200)
                    .isCompress(true)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .compressQuality(400)
                    .forResult(requestCode)

            } else {
                // Only the gallery path receives selectList, so items the caller already holds
                // show as selected again; the camera path starts with nothing selected.
                PictureSelector.create(activity)
                    .openGallery(PictureMimeType.ofVideo())
                    .selectionMode(type)
                    .maxSelectNum(maxImg)
                    .minSelectNum(1)
                    .synOrAsy(true) //同步true或异步false 压缩
                    .selectionData(selectList)
                    .compressQuality(200)
                    .isCompress(true)
                    .isCamera(false)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .compressQuality(400)
                    .forResult(requestCode)

            }
            dialog.dismiss()

        })
    }

    /**
     * Image counterpart of takeVdeioDialog, with the same row mapping, selection limits and result
     * routing, but without the recording-length limits.
     */
    fun takePhotoDialog(activity: Activity, selectList: List<LocalMedia>, maxImg: Int, type: Int, requestCode: Int) {
        val items = arrayOf("拍照", "相册")
        val dialog =
            ActionSheetDialog(activity, items, null)
        dialog.title("拍照或相册选择")
            .titleTextSize_SP(12.0f)
            .itemTextSize(14.5f)
        dialog.show()

        dialog.setOnOperItemClickL(OnOperItemClickL { parent, view, position, id ->
            if (position == 0) {
                //相机
                PictureSelector.create(activity)
                    .openCamera(PictureMimeType.ofImage())
                    .selectionMode(type)
                    .maxSelectNum(maxImg)
                    .minSelectNum(1)
                    .synOrAsy(true) //同步true或异步false 压缩
                    .compressQuality(200)
                    .isCompress(true)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .compressQuality(400)
                    .forResult(requestCode)

            } else {
                PictureSelector.create(activity)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(type)
                    .maxSelectNum(maxImg)
                    .minSelectNum(1)
                    .synOrAsy(true) //同步true或异步false 压缩
                    .selectionData(selectList)
                    .compressQuality(200)
                    .isCompress(true)
                    .isCamera(false)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .compressQuality(400)
                    .forResult(requestCode)

            }
            dialog.dismiss()

        })
    }


    /**
     * Takes the power of 1024 from the base-1024 logarithm and formats with thousands grouping and
     * at most one decimal. For example, 1536 gives a log ratio of about 1.06, so group 1 and "1.5
     * KB", while 1023 stays in group 0 as "1,023 B".
     */
    fun getReadableFileSize(size: Long): String {
        // Zero and negative sizes skip the logarithm, which is undefined there, and return the
        // bare string 0 with no unit.
        if (size <= 0) return "0"
        val units =
            arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    }

}
