/*
 * Shows one task's details in a bottom sheet and returns the task id to the listener when the
 * confirm button is pressed. The details are the poster's avatar, name, commission, status label,
 * content, publish time and a list of images. onCreate binds every field from the entity. It also
 * fills selectList with one LocalMedia per image URL, in the same order as the adapter's list, so
 * a tapped row's position picks the same picture in the full-screen preview.
 */
package com.quaranix.giggling.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.entity.TaskListEntity
import com.quaranix.giggling.listener.YesOnClickListenerNew
import com.quaranix.giggling.utils.GlideEngine
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import de.hdodenhof.circleimageview.CircleImageView

class TaskPopup(context: Context, val data: TaskListEntity.Data, val listener: YesOnClickListenerNew) :
    BottomPopupView(context) {

    /**
     * Assigned in onCreate, so it must not be read before the popup is built.
     */
    lateinit var adapter: BaseQuickAdapter<String, BaseViewHolder>
    /**
     * Matches data.imgs index for index; the preview in the row click depends on this.
     */
    private val selectList: ArrayList<LocalMedia> = ArrayList<LocalMedia>()


    override fun onCreate() {
        super.onCreate()
        adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_task_img) {
            override fun convert(helper: BaseViewHolder, item: String) {
                val taskImg: ImageView = helper.itemView.findViewById(R.id.task_img)
                ImageUtils.loadImage(context, item, taskImg)
                helper.itemView.click {
                    // The cast needs the popup to be created with a BaseActivity context. With
                    // three image URLs, tapping the second row passes layoutPosition 1 and
                    // previews selectList[1], which holds the same URL.
                    PictureSelector.create(context as BaseActivity)
                        .themeStyle(R.style.picture_default_style)
                        .imageEngine(GlideEngine.createGlideEngine()).openExternalPreview(
                            helper.layoutPosition,
                            selectList
                        )
                }
            }
        }
        val img: String = data.user_headerimg
        val img_head: CircleImageView = findViewById(R.id.img_head)
        ImageUtils.loadClircleImage(context, img, img_head)
        val tv_name: TextView = findViewById(R.id.tv_name)
        tv_name.text = data.contacts_name
        val tv_price: TextView = findViewById(R.id.tv_price)
        tv_price.text = "￥ " + data.commission_money
        // Only statuses 1, 2 and 4 set a label; any other value leaves tv_style as the layout
        // defines it.
        when (data.status) {
            "1" -> findViewById<TextView>(R.id.tv_style).text = "已接单"
            "2" -> findViewById<TextView>(R.id.tv_style).text = "未接单"
            "4" -> findViewById<TextView>(R.id.tv_style).text = "已完成"
        }

        findViewById<TextView>(R.id.tv_content).text = data.content
        findViewById<TextView>(R.id.tv_time).text = "发布时间: " + data.create_time
        val recycler:RecyclerView = findViewById<RecyclerView>(R.id.recycler)
        recycler.adapter = adapter
        // Both compressPath and path hold the URL, and each entry is flagged as a compressed,
        // uncropped JPEG image.
        for (url in data.imgs) {
            val media = LocalMedia()
            media.compressPath = url
            media.path = url
            media.isCompressed = true
            media.duration = 0
            media.isCut = false
            media.mimeType = "image/jpeg"
            media.num = 1
            selectList.add(media)
        }
        adapter.setList(data.imgs)
        // The popup is dismissed before the listener receives data.id.
        findViewById<TextView>(R.id.ok_btn).click {
            dismiss()
            listener.onYesClick(data.id)
        }


    }

    /**
     * Caps the sheet at 70% of screen height, so a 2000 px screen gives at most 1400 px.
     */
    override fun getMaxHeight(): Int {
        return (XPopupUtils.getScreenHeight(context) * .7f).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_task_dialog
    }
}
