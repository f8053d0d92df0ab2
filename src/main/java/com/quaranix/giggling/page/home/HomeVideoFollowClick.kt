/*
 * Forwards a follow click on a video row to the fragment's follow. It passes the author's
 * member_userId, the row's layout position at click time and the row's item_attention ImageView.
 */
package com.quaranix.giggling.page.home

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.HomeVideoListEntity

/**
 * 关注按钮点击
 */
class HomeVideoFollowClick(
    private val homeFragment: HomeVideoFragment,
    private val item: HomeVideoListEntity.Data,
    private val holder: BaseViewHolder
) : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        homeFragment.follow(item.member_userId, holder.layoutPosition, holder.itemView.findViewById<ImageView>(R.id.item_attention))
    }
}
