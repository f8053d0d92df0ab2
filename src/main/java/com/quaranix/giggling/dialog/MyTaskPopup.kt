/*
 * Bottom sheet that shows one task's contact name, avatar, price, content, time and images, and
 * turns its status into a status label and action buttons. The type flag picks between two label
 * sets. The ok button's label then decides which TaskOnClickListener callback runs after the popup
 * is dismissed. Image URLs are shown through a quick adapter and mirrored into a LocalMedia list,
 * so tapping an image opens a full-screen preview of the whole set at that position.
 */
package com.quaranix.giggling.dialog

import android.content.Context
import android.view.View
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
import com.quaranix.giggling.listener.TaskOnClickListener
import com.quaranix.giggling.utils.GlideEngine
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import de.hdodenhof.circleimageview.CircleImageView

class MyTaskPopup(
    context: Context,
    val data: TaskListEntity.Data,
    val type: Int,
    val listener: TaskOnClickListener,
) : BottomPopupView(context) {
    lateinit var adapter: BaseQuickAdapter<String, BaseViewHolder>
    /**
     * Built in onCreate in the same order as data.imgs, so an adapter position indexes the
     * matching preview entry.
     */
    var selectList: ArrayList<LocalMedia> = ArrayList<LocalMedia>()
    override fun onCreate() {
        super.onCreate()
        // The adapter starts with no data. Rows arrive through setList at the end of onCreate, and
        // each row binds an image and a preview click.
        adapter = object : BaseQuickAdapter<String, BaseViewHolder>(
            R.layout.item_task_img,
            null
        ) {
            override fun convert(holder: BaseViewHolder, item: String) {
                ImageUtils.loadImage(context, item, holder.itemView.findViewById<ImageView>(R.id.task_img))
                holder.itemView.click {
                    // Requires the popup's context to be a BaseActivity; the cast fails otherwise.
                    PictureSelector.create(context as BaseActivity)
                        .themeStyle(R.style.picture_default_style)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(holder.layoutPosition, selectList)
                }
            }
        }
        ImageUtils.loadClircleImage(context, data.user_headerimg, findViewById<CircleImageView>(R.id.img_head))
        findViewById<TextView>(R.id.tv_name).text = data.contacts_name
        findViewById<TextView>(R.id.tv_price).text = "￥ " + data.commission_money
        // A status not listed in the branch taken leaves both labels as the layout sets them.
        if (type == 0) {
            when (data.status) {
                "1" -> {
                    findViewById<TextView>(R.id.tv_style).text = "任务进行中"
                    findViewById<TextView>(R.id.ok_btn).text = "联系接单人"
                }
                "2" -> {
                    findViewById<TextView>(R.id.tv_style).text = "未接单"
                    findViewById<TextView>(R.id.ok_btn).text = "删除任务"
                }
                "4" -> {
                    findViewById<TextView>(R.id.tv_style).text = "已完成"
                    findViewById<TextView>(R.id.ok_btn).text = "删除订单"
                }
                "5" -> {
                    findViewById<TextView>(R.id.tv_style).text = "待确认"
                    findViewById<TextView>(R.id.ok_btn).text = "确认完成"
                }
                "6" -> {
                    findViewById<TextView>(R.id.tv_style).text = "待支付"
                    findViewById<TextView>(R.id.ok_btn).text = "去支付"
                }
            }
        } else {
            when (data.status) {
                "1" -> {
                    findViewById<TextView>(R.id.tv_style).text = "任务进行中"
                    // call_btn is made visible only here, for status "1" when type is not 0.
                    findViewById<TextView>(R.id.call_btn).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.call_btn).text = "联系发布者"
                    findViewById<TextView>(R.id.ok_btn).text = "完成订单"
                }
                "2" -> {
                    // Sets no ok_btn label, so a click on it only dismisses, unless the layout's
                    // text matches one of the labels handled below.
                    findViewById<TextView>(R.id.tv_style).text = "未接单"
                }
                "4" -> {
                    findViewById<TextView>(R.id.tv_style).text = "已完成"
                    findViewById<TextView>(R.id.ok_btn).text = "删除订单"
                }
                "5" -> {
                    findViewById<TextView>(R.id.tv_style).text = "待确认"
                    findViewById<TextView>(R.id.ok_btn).text = "联系发布者"
                }
            }
        }
        findViewById<TextView>(R.id.tv_content).text = data.content
        findViewById<TextView>(R.id.tv_time).text = "发布时间: " + data.create_time
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // Each URL becomes a LocalMedia with the URL as both its path and its compressed path,
        // marked as an uncut JPEG image.
        for (item in data.imgs) {
            val localMedia = LocalMedia()
            localMedia.compressPath = item
            localMedia.path = item
            localMedia.isCompressed = true
            localMedia.duration = 0
            localMedia.isCut = false
            localMedia.mimeType = "image/jpeg"
            localMedia.num = 1
            selectList.add(localMedia)
        }
        // Filled after selectList, so both lists hold the same URLs in the same order.
        adapter.setList(data.imgs)
        findViewById<TextView>(R.id.ok_btn).click {
            // Dismisses before dispatching. The when then matches the label chosen by the status
            // branch above, so a label string changed there must be changed here too.
            dismiss()
            when (findViewById<TextView>(R.id.ok_btn).text) {
                "联系接单人" -> {
                    listener.call(data.contacts_phone)
                }
                "联系发布者" -> {
                    listener.call(data.contacts_phone)
                }
                "完成订单" -> {
                    listener.okOrder(data.id)
                }
                "确认完成" -> {
                    listener.okOrderF(data.id)
                }
                "去支付" -> {
                    listener.toPay(data.id)

                }
                "删除任务" -> {
                    listener.deleteTask(data.id)

                }
                "删除订单" -> {
                    listener.deleteTask(data.id)

                }
            }
        }
        findViewById<TextView>(R.id.call_btn).click {
            listener.call(data.contacts_phone)
        }
    }

    override fun getMaxHeight(): Int {
        // Caps the sheet at 70% of screen height: 2000 px gives 1400.
        return (XPopupUtils.getScreenHeight(context) * .7f).toInt()
    }


    override fun getImplLayoutId(): Int {
        return R.layout.layout_task_dialog

    }
}
