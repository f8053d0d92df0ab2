/*
 * Pauses or resumes one row's video when its layout is tapped. The start icon's visibility stands
 * for the playback state: when the icon is hidden the video counts as playing.
 */
package com.quaranix.giggling.page.home

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.view.EmptyControlVideo

class ToggleVideoPlayback  internal constructor(//播放暂停
    private val holder: BaseViewHolder
) : (RelativeLayout) -> Unit {

    override fun invoke(layout: RelativeLayout) {
        // Hidden icon: show it and pause. Any other visibility: hide it and resume.
        if (holder.itemView.findViewById<ImageView>(R.id.item_img_start).visibility == View.GONE) {
            holder.itemView.findViewById<ImageView>(R.id.item_img_start).visibility = View.VISIBLE
            holder.itemView.findViewById<EmptyControlVideo>(R.id.player).onVideoPause()
        } else {
            holder.itemView.findViewById<ImageView>(R.id.item_img_start).visibility = View.GONE
            holder.itemView.findViewById<EmptyControlVideo>(R.id.player).onVideoResume()
        }
    }

}
