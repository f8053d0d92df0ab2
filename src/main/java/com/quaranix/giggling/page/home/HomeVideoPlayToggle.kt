/*
 * Pauses or resumes the fragment's shared nowPlayer when a row's layout is clicked. The visibility
 * of the row's item_img_start icon serves as the only record of play state.
 */
package com.quaranix.giggling.page.home

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R

/**
 * 播放 / 暂停切换
 */
class HomeVideoPlayToggle(
    private val holder: BaseViewHolder,
    private val homeFragment: HomeVideoFragment
) : (RelativeLayout) -> Unit {
    override fun invoke(layout: RelativeLayout) {
        // GONE means the video is playing, so a click shows the icon and pauses. Otherwise the
        // click hides the icon and resumes.
        if (holder.itemView.findViewById<ImageView>(R.id.item_img_start).visibility == View.GONE) {
            holder.itemView.findViewById<ImageView>(R.id.item_img_start).visibility = View.VISIBLE
            homeFragment.nowPlayer.onVideoPause()
        } else {
            holder.itemView.findViewById<ImageView>(R.id.item_img_start).visibility = View.GONE
            homeFragment.nowPlayer.onVideoResume()
        }
    }
}
