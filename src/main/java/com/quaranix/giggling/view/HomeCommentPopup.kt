/*
 * Shows a bottom sheet with the comments of one video, paged by load-more, where each comment row
 * holds its own nested list of replies fetched on demand. onCreate fills the header, builds the
 * comment adapter and loads the first page, and each later load-more fetches the page that `page`
 * points to. The fields from `type` to `cover_reply_id` hold the current reply target, which row
 * clicks set and the bottom edit field reuses when it opens the input popup again. Loaded replies
 * are cached in `dataMap`, so a recycled row can rebuild its nested list. Every request's
 * subscription goes into `compositeDisposable`.
 */
package com.quaranix.giggling.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.lxj.xpopup.util.XPopupUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.CommentEntity
import com.quaranix.giggling.entity.CommentHuiFuEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.item_comment_list.view.*
import kotlinx.android.synthetic.main.layout_home_comment_lits.view.*

class HomeCommentPopup(context: Context, id: String, commentCount: String,title:String) :
    BottomPopupView(context), OnLoadMoreListener {
    // Assigned only in onCreate, and both getCommentList and comment_fab touch it in their success
    // callbacks, so these must not run before onCreate.
    lateinit var adapter: BaseQuickAdapter<CommentEntity.Data, BaseViewHolder>
    val compositeDisposable = CompositeDisposable()
    // Next page of comments to request: starts at 1, goes up after each non-empty page, and goes
    // back to 1 after a new top-level comment is posted.
    var page = 1
    private var vdo_id = ""
    // Comment count shown in the header, replaced by the count in every comment-list response;
    // outside code can read it but not set it.
    var num = ""
        private set
    private var title=""
    // Replies already loaded, keyed by comment id
    private val dataMap = HashMap<String,ArrayList<CommentHuiFuEntity.Data>>()
    // "1" makes the bottom field open plain comment input, and "2" makes it open a reply to the
    // target held in the fields below. It goes back to "1" when an input popup is submitted or
    // closed with empty text.
    private var type = "1"
    private var content = ""
    // "1" targets a top-level comment and leaves pid empty, while "2" targets a reply, and pid
    // then holds that reply's id.
    private var reply_type = ""
    private var comment_id = ""
    private var pid = ""
    private var cover_reply_id = ""

    init {
        this.vdo_id = id
        this.num = commentCount
        this.title=title
    }


    override fun getImplLayoutId(): Int {
        return R.layout.layout_home_comment_lits
    }

    override fun getMaxHeight(): Int {
        // Caps the sheet at 60% of the screen, e.g. a 2000 px screen gives at most 1200 px.
        return (XPopupUtils.getScreenHeight(context) * .6f).toInt()
    }

    override fun onCreate() {
        super.onCreate()

        // Only load-more is used, and this popup answers it itself in onLoadMore.
        dialog_smart_refresh.setEnableRefresh(false)
        dialog_smart_refresh.setOnLoadMoreListener(this)
        dialog_title.text = title
        dialog_pl_num.text = "${num}条评论"
        // Starts with no data, and rows arrive only through setList or addData in getCommentList.
        adapter = object : BaseQuickAdapter<CommentEntity.Data, BaseViewHolder>(
            R.layout.item_comment_list, null
        ) {
            override fun convert(holder: BaseViewHolder, item: CommentEntity.Data) {
                ImageUtils.loadClircleImage(
                    context,
                    item.user_headerimg,
                    holder.itemView.item_headIcon
                )
                // A new reply adapter is made on every bind because rows are recycled, so its rows
                // come only from dataMap or a fresh fetch.
                val adapterNext =
                    object : BaseQuickAdapter<CommentHuiFuEntity.Data, BaseViewHolder>(
                        R.layout.item_comment_next,
                        null
                    ) {
                        override fun convert(holder: BaseViewHolder, item: CommentHuiFuEntity.Data) {
                            ImageUtils.loadClircleImage(
                                context,
                                item.re_user_headerimg,
                                holder.itemView.item_headIcon
                            )
                            holder.itemView.item_name.text = item.re_user_name
                            holder.itemView.item_date.text = item.create_time
                            holder.itemView.item_content.text =
                                "回复${item.cover_replay_userName}: ${item.content}"

                            // Stores this reply as the target, so the bottom field can later
                            // reopen the same reply, then opens input with empty text.
                            holder.itemView.click {
                                type = "2"
                                this@HomeCommentPopup.content = "回复${item.re_user_name}"
                                reply_type = "2"
                                comment_id = item.comment_id
                                pid = item.id
                                cover_reply_id = item.member_user_id
                                showEditHuiFu(
                                    "回复${item.re_user_name}",
                                    "", "2", item.comment_id, item.id
                                    , item.member_user_id
                                )

                            }
                        }
                    }
                holder.itemView.huifu_recycle.adapter = adapterNext
                if (dataMap.get(item.id) != null) {
                    adapterNext.setList(dataMap.get(item.id));
                }
                // With a cache, the button shows the remaining count, e.g. comment_replay_num 12
                // with 3 cached shows 9, and 3 of 3 hides it. Without a cache, it shows the full
                // count whenever that count is above zero.
                if (dataMap.get(item.id) != null) {
                    if (item.comment_replay_num - dataMap.get(item.id)!!.size > 0) {
                        holder.itemView.more_huifu.visibility = View.VISIBLE
                        holder.itemView.more_text.text =
                            "展开${item.comment_replay_num - dataMap.get(item.id)!!.size}条回复"
                    } else {
                        holder.itemView.more_huifu.visibility = View.GONE
                    }
                } else {
                    if (item.comment_replay_num > 0) {
                        holder.itemView.more_huifu.visibility = View.VISIBLE
                    } else {
                        holder.itemView.more_huifu.visibility = View.GONE
                    }
                    holder.itemView.more_text.text = "展开${item.comment_replay_num}条回复"
                }

                // Passes this row's holder and nested adapter, so the fetched replies land in the
                // row that was clicked.
                holder.itemView.more_huifu.click {
                    get_comment_reply(item, adapterNext, holder)
                }
                holder.itemView.item_name.text = item.user_name
                holder.itemView.item_content.text = item.content
                holder.itemView.item_date.text = item.create_time

                // Clicking the comment itself targets the comment: reply_type "1" and no pid.
                holder.itemView.parent_l.click {
                    type = "2"

                    content = "回复${item.user_name}"
                    reply_type = "1"
                    comment_id = item.id
                    pid = ""
                    cover_reply_id = item.member_user_id
                    showEditHuiFu(
                        "回复${item.user_name}",
                        "", "1", item.id, "", item.member_user_id
                    )
                }

                // is_fab "1" selects the like icon, and comment_fab flips the value after a
                // successful request.
                holder.itemView.item_like.isSelected = item.is_fab == "1"
                holder.itemView.item_like.click {
                    comment_fab(item, holder)
                }
            }

        }
        dialog_rv.adapter = adapter
        // The bottom field only carries a draft: its text is handed to a new input popup, and
        // `type` picks a plain comment or the stored reply target.
        dialog_edit.click {
            if (type == "1") {
                showEdit(dialog_edit.text.toString(), vdo_id, false)
            } else {
                showEditHuiFu(
                    this@HomeCommentPopup.content, dialog_edit.text.toString(),
                    reply_type, comment_id, pid, cover_reply_id
                )
            }
        }

        getCommentList()
    }

    // Sends a like toggle for one comment, and a failure leaves is_fab unchanged.
    private fun comment_fab(item: CommentEntity.Data, holder: BaseViewHolder) {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.comment_fab(
                "asdaklsdfd", item.id
            ).compose(RxScheduler.Obs_io_main()).subscribe({
                // The like state flips locally only after the request succeeds; "1" means liked,
                // "2" not liked. The list is redrawn from the item, as its row may show another
                // comment by now.
                if (item.is_fab == "1") {
                    item.is_fab = "2"
                } else {
                    item.is_fab = "1"
                }
                adapter.notifyDataSetChanged()
            }, {
                ErrorUtils.chuliError(it, context)
                hide()
            }, {
                hide()
            })
        )
    }

    // No increment is needed here, because getCommentList already moved `page` on after the last
    // non-empty result.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        getCommentList()
    }

    // Only ends the load-more indicator, and it runs after the error or completion of every
    // request, not just paging.
    fun hide() {
        dialog_smart_refresh.finishLoadMore()
    }

    // onCreate's click passes the draft text as `title`. After a submit, the draft is cleared and
    // the list reloads from page 1, so the new comment shows; otherwise the popup's text is kept
    // as the draft.
    fun showEdit(title: String, vdo_id: String, ishint: Boolean) {
        val popup = HomeCommentSubPopup(context);
        XPopup.Builder(context)
            .autoOpenSoftInput(true)
            .autoFocusEditText(true)
            .setPopupCallback(object : SimpleCallback() {
                override fun beforeDismiss(popupView: BasePopupView?) {
                    super.beforeDismiss(popupView)
                    if (popup.iSClick()) {
                        dialog_edit.text = ""
                        type = "1";
                        // Page 1 makes getCommentList replace the list with setList instead of
                        // appending to it.
                        page = 1
                        getCommentList()
                    } else {
                        dialog_edit.text = popup.text
                        if (popup.text.equals("")) {
                            type = "1"
                        }
                    }
                }

                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                }

                override fun beforeShow(popupView: BasePopupView) {
                    super.beforeShow(popupView)
                    // Runs before showing so the input popup has its data when it appears.
                    popup.initData(title, vdo_id, ishint);
                }
            })
            .asCustom(popup)
            .show()
    }


    // Like showEdit but for replies, and a submit does not reload anything, so the reply lists
    // change only through get_comment_reply.
    fun showEditHuiFu(
        title: String, content: String, reply_type: String,
        comment_id: String, pid: String, cover_reply_id: String
    ) {

        val popup = HomeCommentSubPopup(context);

        XPopup.Builder(context)
            .autoOpenSoftInput(true)
            .autoFocusEditText(true)
            .setPopupCallback(object : SimpleCallback() {
                override fun beforeDismiss(popupView: BasePopupView?) {
                    super.beforeDismiss(popupView)
                    if (popup.iSClick()) {
                        dialog_edit.text = ""
                        type = "1";
                    } else {
                        dialog_edit.text = popup.text
                        if (popup.text.equals("")) {
                            type = "1"
                        }
                    }
                }

                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                }

                override fun beforeShow(popupView: BasePopupView) {
                    super.beforeShow(popupView)
                    popup.initData(title, content, reply_type, comment_id, pid, cover_reply_id);
                }
            })
            .asCustom(popup)
            .show()
    }

    // E.g. page 1 returning 10 rows replaces the list and sets page to 2, and the next load-more
    // appends page 2. An empty page ends paging, and `page` then stays where it was.
    fun getCommentList() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.get_video_comment(
                "asdaklsdfd",
                vdo_id, page
            )
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    if (page == 1) {
                        adapter.setList(it.data.data)
                    } else {
                        adapter.addData(it.data.data)
                    }

                    if (it.data.data.size > 0) {
                        page++
                    } else {
                        dialog_smart_refresh.finishLoadMoreWithNoMoreData()
                    }
                    num = it.data.count
                    dialog_pl_num.text = "${num}条评论"
                }, {
                    // On failure `page` is not advanced, so the next load-more asks for the same
                    // page again.
                    ErrorUtils.chuliError(it, context)
                    hide()
                }, {
                    hide()
                })
        )
    }

    // Each comment keeps its own reply page in data.page, so comments page independently: the
    // first page replaces the nested list and later pages append to it.
    fun get_comment_reply(
        data: CommentEntity.Data,
        adapterNext: BaseQuickAdapter<CommentHuiFuEntity.Data, BaseViewHolder>,
        holder: BaseViewHolder
    ) {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.get_comment_reply(
                "asdaklsdfd",
                data.id, data.page
            ).compose(RxScheduler.Obs_io_main()).subscribe({
                if (data.page == 1) {
                    adapterNext.setList(it.data)
                } else {
                    adapterNext.addData(it.data)
                }
                // The button stays up only when more than 10 replies came back, and its label is
                // the total minus the rows shown, e.g. 25 total with 11 shown gives 14.
                if (it.data.size > 10) {
                    data.page++
                    holder.itemView.more_huifu.visibility = View.VISIBLE
                    holder.itemView.more_text.text =
                        "展开${data.comment_replay_num - adapterNext.data.size}条回复"
                } else {
                    holder.itemView.more_huifu.visibility = View.GONE
                }
                // The cache keeps a copy of what the reply list now shows, so a page fetched again
                // replaces its rows there as it does in the list.
                dataMap.set(data.id, ArrayList(adapterNext.data))
            }, {
                ErrorUtils.chuliError(it, context)
                hide()
            }, {
                hide()
            })
        )
    }
}
