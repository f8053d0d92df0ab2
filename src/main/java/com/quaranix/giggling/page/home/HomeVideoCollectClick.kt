/*
 * Forwards a collect click on a video row to the fragment's user_collec. It passes the item id,
 * the row's layout position at click time and the row's item_collection TextView.
 */
package com.quaranix.giggling.page.home

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.HomeVideoListEntity

/**
 * 收藏按钮点击
 */
class HomeVideoCollectClick(
    private val homeFragment: HomeVideoFragment,
    private val item: HomeVideoListEntity.Data,
    private val holder: BaseViewHolder
) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        homeFragment.user_collec(item.id, holder.layoutPosition, holder.itemView.findViewById<TextView>(R.id.item_collection))
    }
}
