package com.quaranix.giggling.page.home

import androidx.recyclerview.widget.RecyclerView

/**
 * 视频列表滑动监听：停下时播放停住的那一行
 */
class VideoListScrollListener(
    private val helper: VideoListHelper,
    private val activity: VideoListActivity
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val lm = recyclerView.layoutManager ?: return
        val row = helper.findSnapView(lm) ?: return
        val position = lm.getPosition(row)
        // Only a row other than the current one starts; settling on the same row keeps it as it is.
        if (position == RecyclerView.NO_POSITION || position == activity.oldPos) return
        activity.oldPos = position
        val player = startFeedPlayer(row)
        // Points for watching, reported for a logged-in user when at most 3 s are left.
        player.setPlayerOk(LoadTokenAction(activity))
        activity.isplay(player, position)
    }
}
