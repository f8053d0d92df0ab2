/*
 * A GSY player with its own layout that turns off the full-screen animation in every constructor.
 * Each time startPrepare runs, it passes itself to an optional OnVideoPlayingListener.
 */
package com.quaranix.giggling.view

import android.content.Context
import android.util.AttributeSet
import com.quaranix.giggling.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class MyGsyPlayer : StandardGSYVideoPlayer {
    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag) {
        setShowFullAnimation(false)
    }

    constructor(context: Context) : super(context) {
        setShowFullAnimation(false)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setShowFullAnimation(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.video_myplayer
    }

    lateinit var listener: OnVideoPlayingListener
    override fun startPrepare() {
        super.startPrepare()
        // When no listener has been set, this returns early, so preparing still works without one.
        if (!this::listener.isInitialized) {
            return
        }
        // The listener runs after the superclass has started preparing.
        listener.playing(this)
    }

    fun setOnVideoPlayingListener(listener: OnVideoPlayingListener) {
        this.listener = listener
    }

    interface OnVideoPlayingListener {
        fun playing(player: MyGsyPlayer)
    }
}
