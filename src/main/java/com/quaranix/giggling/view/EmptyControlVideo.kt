/*
 * A GSY video player with its own layout that shows a cover image until video frames arrive, turns
 * off touch gestures for seeking, volume and brightness, and can run a callback near the end of
 * playback. setFengMian loads the cover and shows it only while the player is idle or in error.
 * onSurfaceUpdated hides the cover again. setPlayerOk runs a repeating timer that compares
 * position with duration on a fresh thread each tick, and onDetachedFromWindow cancels that timer.
 */
package com.quaranix.giggling.view

import android.content.Context
import android.util.AttributeSet
import android.view.Surface
import android.view.View
import android.widget.ImageView
import com.quaranix.giggling.R
import com.quaranix.giggling.utils.ImageUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import java.util.Timer
import java.util.TimerTask

class EmptyControlVideo : StandardGSYVideoPlayer {
    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    lateinit var playOkResult: () -> Unit

    override fun getLayoutId(): Int {
        return R.layout.empty_control_video
    }

    private var playTimer: Timer? = null

    /**
     * Polls every second, starting after one second, and calls playOkResult once when three or
     * fewer whole seconds remain. Each call starts its own timer and cancels the one before; the
     * timer also stops when the player leaves the window.
     */
    fun setPlayerOk(playOkResult: () -> Unit) {
        this.playTimer?.cancel()
        val playTimer = Timer()
        this.playTimer = playTimer
        // This local flag is captured by the task and makes the callback run at most once per
        // setPlayerOk call, because checks from ticks in a row run on separate threads and can
        // overlap.
        var canDo = true
        playTimer.schedule(object : TimerTask() {
            override fun run() {
                // Each tick starts a new thread, so the position and duration are read off the
                // timer thread.
                Thread {
                    try {
                        val currentPositionWhenPlaying = getCurrentPositionWhenPlaying()
                        val duration = getDuration()
                        if (duration > 0) {
                            // Both values are cut to whole seconds before subtracting, for example
                            // a duration of 60500 ms and a position of 57900 ms give 60 - 57 = 3,
                            // which fires the callback.
                            if (duration / 1000 - currentPositionWhenPlaying / 1000 <= 3) {
                                if (canDo) {
                                    canDo = false
                                    playOkResult()
                                    playTimer.cancel()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }.start()
            }

        }, 1000, 1000)

    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        playTimer?.cancel()
    }

    override fun touchSurfaceMoveFullLogic(absDeltaX: Float, absDeltaY: Float) {
        // The superclass sets the gesture flags first, and clearing them afterwards turns each
        // gesture off for this move.
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY)
        //不给触摸快进，如果需要，屏蔽下方代码即可
        mChangePosition = false

        //不给触摸音量，如果需要，屏蔽下方代码即可
        mChangeVolume = false

        //不给触摸亮度，如果需要，屏蔽下方代码即可
        mBrightness = false
    }


    /**
     * 设置封面图片
     */
    fun setFengMian(img: String) {
        // currentState -1, normal or error counts as not playing, so the cover is shown only then;
        // in other states the image is only loaded into the hidden view.
        if (currentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR) {
            (findViewById<ImageView>(R.id.fenmian)).visibility = View.VISIBLE
        }

        ImageUtils.loadImage(context, img, findViewById<ImageView>(R.id.fenmian))
    }


    /**
     * A surface update means frames are being drawn, so the cover is hidden to reveal the video.
     */
    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        (findViewById<ImageView>(R.id.fenmian)).visibility =
                View.INVISIBLE
    }

}
