package com.quaranix.giggling.page.message

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.entity.HistoryChatListEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_chat.*

/**
 * The conversation with one user (extra from_user_id). The history comes from get_chat_history a
 * page at a time: page 1 holds the newest messages, each page in time order, and scrolling to the
 * top loads the next older page. While the screen is in front, get_no_read_msg is asked every few
 * seconds for what that user sent since, and send_to_msg sends what is typed.
 *
 * A message whose user_id is the other user's shows on the left, any other on the right. Each row
 * shows the sender's avatar from the message itself. The user_img extra only fills in for rows
 * whose avatar is empty: the chat list passes the reader's own avatar and the profile page the
 * other user's, so it cannot tell whose it is.
 */
class ChatActivity : BaseActivity() {

    var fromUserId = ""
    var userImg = ""

    /** The next page of history to ask for; page 1 is the newest. */
    private var page = 1
    /** The message count the server reported with the last history page. */
    private var total = 0
    private var loadingHistory = false
    /** Polling starts only once the first history page is in, so nothing arrives twice. */
    private var historyLoaded = false
    private var polling = false
    private var pollInFlight = false

    lateinit var adapter: ChatAdapter

    private val pollHandler = Handler(Looper.getMainLooper())
    private val pollTask = object : Runnable {
        override fun run() {
            getNoReadMsg()
            pollHandler.postDelayed(this, POLL_MILLIS)
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_chat
    }

    override fun initView() {
        fromUserId = intent.getStringExtra("from_user_id") ?: ""
        userImg = intent.getStringExtra("user_img") ?: ""
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.chat_title)

        adapter = ChatAdapter(fromUserId, userImg)
        chat_rv.adapter = adapter
        // Reaching the top of the list asks for the next older page, while there is one.
        chat_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy < 0 && !recyclerView.canScrollVertically(-1) && hasOlder()) {
                    getChatHistory()
                }
            }
        })

        chat_send.click { sendMsg() }

        getChatHistory()
    }

    private fun hasOlder() = historyLoaded && !loadingHistory && adapter.data.size < total

    /**
     * 获取聊天记录: page 1 replaces the list and scrolls to the newest message; an older page goes
     * in front of what is shown.
     */
    fun getChatHistory() {
        if (loadingHistory) return
        loadingHistory = true
        if (page == 1) showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.get_chat_history("asdaklsdfd", fromUserId, page, PAGE_SIZE)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    val list = it.data.data
                    total = it.data.count.toIntOrNull() ?: 0
                    if (page == 1) {
                        adapter.setList(list)
                        scrollToLast()
                    } else {
                        adapter.addData(0, list)
                    }
                    // An empty page means there is nothing older, whatever count says.
                    if (list.isEmpty()) total = adapter.data.size else page++
                    showTitle(list)
                    loadingHistory = false
                    if (!historyLoaded) {
                        historyLoaded = true
                        startPolling()
                    }
                }, {
                    loadingHistory = false
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    /**
     * 获取未读信息: appends what the other user sent since the last look. At most one request is
     * out at a time.
     */
    fun getNoReadMsg() {
        if (pollInFlight) return
        pollInFlight = true
        compositeDisposable.add(
            RetrofitClient.getInstance().api.get_no_read_msg("asdaklsdfd", fromUserId)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    pollInFlight = false
                    if (it.data.isNotEmpty()) {
                        adapter.addData(it.data)
                        total += it.data.size
                        showTitle(it.data)
                        scrollToLast()
                    }
                }, {
                    // A failed poll says nothing; the next one tries again.
                    pollInFlight = false
                })
        )
    }

    /**
     * 发送信息: the server's answer carries the stored message with the sender's id and avatar,
     * and that is what the list shows.
     */
    fun sendMsg() {
        val content = chat_edit.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.chat_empty))
            return
        }
        chat_send.isEnabled = false
        compositeDisposable.add(
            RetrofitClient.getInstance().api.send_to_msg("asdaklsdfd", fromUserId, content)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    chat_send.isEnabled = true
                    chat_edit.setText("")
                    adapter.addData(HistoryChatListEntity.Data(it.data.msg, it.data.user_header_img, it.data.user_id, ""))
                    total++
                    scrollToLast()
                }, {
                    chat_send.isEnabled = true
                    ErrorUtils.chuliError(it, this)
                })
        )
    }

    /** The title shows the other user's name once one of their messages is known. */
    private fun showTitle(list: List<HistoryChatListEntity.Data>) {
        val name = list.firstOrNull { it.user_id == fromUserId && !it.user_name.isNullOrEmpty() }?.user_name ?: return
        findViewById<TextView>(R.id.toolbarTitle).text = name
    }

    private fun scrollToLast() {
        if (adapter.data.isNotEmpty()) chat_rv.scrollToPosition(adapter.data.size - 1)
    }

    private fun startPolling() {
        if (!polling && historyLoaded) {
            polling = true
            pollHandler.postDelayed(pollTask, POLL_MILLIS)
        }
    }

    private fun stopPolling() {
        polling = false
        pollHandler.removeCallbacks(pollTask)
    }

    override fun onResume() {
        super.onResume()
        startPolling()
    }

    override fun onPause() {
        super.onPause()
        stopPolling()
    }

    override fun onDestroy() {
        stopPolling()
        // The chat list reloads, so its unread badge for this user goes away.
        RxBus.getDefault().post("", Global.REFRESH_MSG_DATA)
        super.onDestroy()
    }

    /**
     * Rows of the other user on the left (item_chat_left), all others on the right
     * (item_chat_right).
     */
    class ChatAdapter(private val otherUserId: String, private val fallbackImg: String) :
        BaseQuickAdapter<HistoryChatListEntity.Data, BaseViewHolder>(R.layout.item_chat_right) {

        override fun getDefItemViewType(position: Int): Int {
            return if (data[position].user_id == otherUserId) THEIRS else MINE
        }

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return createBaseViewHolder(parent, if (viewType == THEIRS) R.layout.item_chat_left else R.layout.item_chat_right)
        }

        override fun convert(holder: BaseViewHolder, item: HistoryChatListEntity.Data) {
            holder.setText(R.id.item_content, item.content)
            val img = if (item.user_headerimg.isNullOrEmpty()) fallbackImg else item.user_headerimg
            ImageUtils.loadClircleImage(context, img, holder.getView<CircleImageView>(R.id.item_head))
        }

        companion object {
            const val MINE = 1
            const val THEIRS = 2
        }
    }

    companion object {
        const val PAGE_SIZE = 20
        const val POLL_MILLIS = 3000L
    }
}
