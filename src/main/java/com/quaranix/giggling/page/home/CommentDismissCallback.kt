/*
 * Copies the comment count from a HomeCommentPopup back into its list row when the popup starts to
 * close. CommentPopupClick creates one per popup and binds the row holder, the popup and the row's
 * data item, so the count stays after the popup is destroyed.
 */
package com.quaranix.giggling.page.home

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.view.HomeCommentPopup

class CommentDismissCallback        //评论关闭弹窗
    (
    private val holder: BaseViewHolder,
    private val popup: HomeCommentPopup,
    private val item: HomeVideoListEntity.Data
) : SimpleCallback() {
    override fun beforeDismiss(popupView: BasePopupView?) {
        super.beforeDismiss(popupView)
        // Runs before dismissal, while the popup still holds its count. It sets both the TextView
        // and the entity, so a later rebind of this row shows the same number.
        holder.itemView.findViewById<TextView>(R.id.item_comment).text = popup.num
        item.comment_count = popup.num
    }

    override fun onDismiss(popupView: BasePopupView) {
        super.onDismiss(popupView)
    }

    override fun beforeShow(popupView: BasePopupView) {
        super.beforeShow(popupView)
    }
}
