/*
 * Opens the fragment's share dialog for a video row. It passes the item's video_type converted to
 * Int, the row's layout position at click time and the fragment's adapter.
 */
package com.quaranix.giggling.page.home

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.entity.HomeVideoListEntity

/**
 * 分享按钮点击
 */
class HomeVideoShareClick(
    private val homeFragment: HomeVideoFragment,
    private val item: HomeVideoListEntity.Data,
    private val holder: BaseViewHolder
) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        homeFragment.shareModel.showShareDialog(item.video_type.toInt(), holder.layoutPosition, homeFragment.adapter)
    }
}
