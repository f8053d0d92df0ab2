/*
 * Click handler for a row's comment view that opens a HomeCommentPopup built from the row's id,
 * comment count and title. The clicked TextView is ignored. The handler hands the same holder,
 * popup and item to a CommentDismissCallback, which writes the count back on close.
 */
package com.quaranix.giggling.page.home

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.view.HomeCommentPopup

class CommentPopupClick     //评论
    (
    private val adapter: VideoListAdapter,
    private val item: HomeVideoListEntity.Data,
    private val activity: VideoListActivity,
    private val holder: BaseViewHolder
) : (TextView) -> Unit {

    override fun invoke(item_comment: TextView) {

            val popup = HomeCommentPopup(adapter.context, item.id, item.comment_count,item.title)
            // The popup is destroyed on dismiss, so each click builds a new one.
            XPopup.Builder(activity)
                .moveUpToKeyboard(false)
                .enableDrag(true)
                .isViewMode(true)
                .isDestroyOnDismiss(true)
                .setPopupCallback(CommentDismissCallback(holder, popup, item))
                .asCustom(popup)
                .show()

    }

}
