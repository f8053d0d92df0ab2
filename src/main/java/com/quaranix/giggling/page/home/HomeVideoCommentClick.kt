/*
 * Opens the comment popup for a video row, seeded with the item's id, its current comment_count
 * and its title. A HomeCommentPopupCallback is attached so that the popup's final count is copied
 * back to the row and the item before it closes.
 */
package com.quaranix.giggling.page.home

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.view.HomeCommentPopup

/**
 * 评论按钮点击
 */
class HomeVideoCommentClick(
    private val host: BaseQuickAdapter<*, *>,
    private val item: HomeVideoListEntity.Data,
    private val fragment: HomeVideoFragment,
    private val holder: BaseViewHolder
) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        // From here on the popup holds its own count, and the callback reads it back as popup.num.
        val popup = HomeCommentPopup(host.context, item.id, item.comment_count, item.title)
        XPopup.Builder(fragment.context)
            .moveUpToKeyboard(false)
            .enableDrag(true)
            .isViewMode(true)
            .isDestroyOnDismiss(true)
            .setPopupCallback(HomeCommentPopupCallback(holder, popup, item))
            .asCustom(popup)
            .show()
    }
}
