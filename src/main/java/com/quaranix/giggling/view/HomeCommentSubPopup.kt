/*
 * A bottom popup with one input box, used either to post a comment on a video or to reply to a
 * comment. The caller picks the mode by calling one of the initData overloads, which sets type and
 * stores the ids. The send button then routes the trimmed text to video_comment or comment_reply.
 * On success isClick becomes true and the popup closes, so the caller can check iSClick and text
 * afterwards. Failures go to ErrorUtils.chuliError and leave the popup open.
 */
package com.quaranix.giggling.view

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.lxj.xpopup.core.BottomPopupView
import com.quaranix.giggling.R
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import io.reactivex.disposables.CompositeDisposable

class HomeCommentSubPopup(context: Context) : BottomPopupView(context) {
    /**
     * Reset to false each time the popup is created; only a successful request sets it to true.
     */
    private var isClick = false

    override fun getImplLayoutId(): Int = R.layout.layout_home_comment_sub

    /**
     * Collects the subscriptions of the requests started from this popup.
     */
    val compositeDisposable = CompositeDisposable()
    private var vdo_id = ""
    private var reply_type = ""
    private var comment_id = ""
    private var pid = ""
    private var cover_reply_id = ""
    /**
     * "1" selects the video comment request; any other value, including the initial empty string,
     * selects the reply request.
     */
    private var type = ""

    override fun onCreate() {
        super.onCreate()
        isClick = false
        findViewById<TextView>(R.id.send_btn).click {

            // Text that is empty or only whitespace is rejected with a toast, and no request is
            // sent.
            if (findViewById<EditText>(R.id.dialog_edit).text.trim().toString() != "") {
                if (type.equals("1")) {
                    video_comment(findViewById<EditText>(R.id.dialog_edit).text.trim().toString())
                } else {
                    comment_reply(findViewById<EditText>(R.id.dialog_edit).text.trim().toString())
                }
            } else {
                ToastUtil.showToast(context, "内容不能为空")
            }
        }
    }



    fun iSClick(): Boolean {
        return isClick
    }

    /**
     * Reads the input box again, trimmed, on every access rather than caching it.
     */
    val text: String get() {
        return findViewById<EditText>(R.id.dialog_edit).text.trim().toString()
    }

    /**
     * 给评论，输入评论内容 综合显示
     */
    fun initData(
        txt: String,
        vdo_id: String,
        ishint: Boolean
    ) {
        type = "1"
        // With ishint set, txt only becomes the hint and the box keeps its text; otherwise txt
        // fills the box and the cursor moves to its end.
        if (ishint) {

            findViewById<EditText>(R.id.dialog_edit).hint = (txt)
        } else {
            findViewById<EditText>(R.id.dialog_edit).setText(txt)
            findViewById<EditText>(R.id.dialog_edit).setSelection(txt.length)
        }

        this.vdo_id = vdo_id
    }

    /**
     * 回复
     */
    fun initData(
        txt: String,
        content: String,
        reply_type: String,
        comment_id: String,
        pid: String,
        cover_reply_id: String
    ) {
        // Reply mode shows txt as the hint and prefills content with the cursor placed after it.
        type = "2"
        findViewById<EditText>(R.id.dialog_edit).hint = (txt)
        findViewById<EditText>(R.id.dialog_edit).setText(content)
        findViewById<EditText>(R.id.dialog_edit).setSelection(content.length)
        this.reply_type = reply_type
        this.comment_id = comment_id
        this.pid = pid
        this.cover_reply_id = cover_reply_id
    }


    /**
     * 写评论
     */
    fun video_comment(content: String) {
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi().video_comment(
                "asdaklsdfd",
                content, vdo_id
            )
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // isClick is set before dismiss, so code that reacts to the dismissal already
                    // sees true.
                    isClick = true
                    dismiss()
                }, {
                    ErrorUtils.chuliError(it, context)
                }, {})
        )
    }


    /**
     * 回复评论
     */
    fun comment_reply(content: String) {
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi().comment_reply(
                "asdaklsdfd",
                reply_type, comment_id, pid, cover_reply_id, content
            )
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    isClick = true
                    dismiss()
                }, {
                    ErrorUtils.chuliError(it, context)
                }, {})
        )
    }
}
