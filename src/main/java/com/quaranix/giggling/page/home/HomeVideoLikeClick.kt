/*
 * Forwards a like click on a video row to the fragment's fabulou. It passes the item id, the row's
 * layout position, the row's item_like TextView and the item's fabulous_count as it stands at
 * click time.
 */
package com.quaranix.giggling.page.home

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.HomeVideoListEntity

/**
 * 点赞（喜欢）点击
 */
class HomeVideoLikeClick(
    private val homeFragment: HomeVideoFragment,
    private val item: HomeVideoListEntity.Data,
    private val holder: BaseViewHolder
) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        homeFragment.fabulou(item.id, holder.layoutPosition, holder.itemView.findViewById<TextView>(R.id.item_like), item.fabulous_count)
    }
}
