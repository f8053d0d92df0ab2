// Stand-in for Umeng share's ShareAction: not the library; written from this app's calls.
// open() shows the share board, a dialog listing the platforms and buttons it was given; a tap closes it
// and calls the board listener (for a platform: its SnsPlatform and SHARE_MEDIA; for an added button: an
// SnsPlatform whose mKeyword is the button's keyword, and no SHARE_MEDIA). share() sends nothing anywhere:
// it reports onStart then onResult for the platform through the callback.
package com.umeng.socialize

import android.app.Activity
import android.app.AlertDialog
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

class ShareAction(private val activity: Activity?) {
    private var text: String? = null
    private var web: UMWeb? = null
    private var platform: SHARE_MEDIA? = null
    private var callback: UMShareListener? = null
    private var boardListener: ShareBoardlistener? = null
    private val entries = ArrayList<SnsPlatform>()

    fun withText(text: String?) = apply { this.text = text }
    fun withMedia(web: UMWeb?) = apply { this.web = web }
    fun setPlatform(platform: SHARE_MEDIA?) = apply { this.platform = platform }
    fun setCallback(listener: UMShareListener?) = apply { callback = listener }
    fun setShareboardclickCallback(listener: ShareBoardlistener?) = apply { boardListener = listener }

    fun setDisplayList(vararg platforms: SHARE_MEDIA) = apply {
        entries.removeAll { it.mPlatform != null }
        entries.addAll(0, platforms.map { SnsPlatform(it.showWord, it.name.lowercase(), null, it) })
    }

    fun addButton(showWord: String, keyword: String, icon: String?, grayIcon: String?) = apply {
        entries.add(SnsPlatform(showWord, keyword, icon, null))
    }

    fun open(config: ShareBoardConfig? = null) {
        val host = activity ?: return
        val board = ArrayList(entries)
        AlertDialog.Builder(host)
            .setItems(board.map { it.mShowWord }.toTypedArray()) { dialog, which ->
                dialog.dismiss()
                boardListener?.onclick(board[which], board[which].mPlatform)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    fun share() {
        val target = platform ?: return
        val listener = callback ?: return
        listener.onStart(target)
        listener.onResult(target)
    }
}
