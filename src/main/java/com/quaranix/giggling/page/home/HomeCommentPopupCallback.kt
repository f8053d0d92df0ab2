/*
 * Keeps a video row in step with the comment popup it opened. Just before the popup closes, the
 * count the popup ends with is written into both the row's comment TextView and the backing item.
 */
package com.quaranix.giggling.page.home

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.view.HomeCommentPopup

/**
 * 评论弹窗回调：关闭前同步评论数
 */
class HomeCommentPopupCallback(
    private val holder: BaseViewHolder,
    private val popup: HomeCommentPopup,
    private val item: HomeVideoListEntity.Data
) : SimpleCallback() {
    override fun beforeDismiss(popupView: BasePopupView?) {
        super.beforeDismiss(popupView)
        holder.itemView.findViewById<TextView>(R.id.item_comment).text = popup.num
        // Writing the item as well means the next HomeVideoCommentClick seeds its popup with this
        // updated count.
        item.comment_count = popup.num
    }

    override fun onDismiss(popupView: BasePopupView) {
        super.onDismiss(popupView)
    }

    override fun beforeShow(popupView: BasePopupView) {
        super.beforeShow(popupView)
    }
}
