/*
 * Shows one tab of the message screen: a paged list of chat conversations when index is 1, or of
 * interaction messages otherwise, in a RecyclerView inside a SmartRefreshLayout. initView builds
 * both adapters, picks one by index and starts the first request. Pull-to-refresh and load-more
 * then call the same request methods, which share the page counter to decide whether to replace or
 * append rows. Each request's error and completion paths go through hideLoading, which stops both
 * refresh indicators. The chat tab also reloads from page 1 when a REFRESH_MSG_DATA event arrives
 * on RxBus.
 */
package com.quaranix.giggling.page.message

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf

import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.entity.ChatListEntity
import com.quaranix.giggling.entity.InteractionListEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.fragment_message_content.*

import org.jetbrains.anko.startActivity

import com.quaranix.giggling.page.my.OtherMyActivity

import unnamed.BaseFragment

class MessageContentFragment():BaseFragment(), OnRefreshLoadMoreListener {
    // The values live in the arguments, so a page the fragment manager recreates keeps them.
    constructor(index: Int) : this() {
        arguments = bundleOf("index" to index)
    }
    /**
     * Read from the arguments on every access, so the fragment must be built with the index
     * constructor; with no arguments, requireArguments throws.
     */
    val index: Int get() = requireArguments().getInt("index")
    /**
     * Next page to request: reset to 1 by refresh, advanced only after a response with at least
     * one row.
     */
    private var page = 1

    /**
     * Filled by getUser and passed to ChatActivity as "user_img" when a chat row is clicked.
     */
    var userImg = ""

    lateinit var adapterChat:BaseQuickAdapter<ChatListEntity.Data1,BaseViewHolder>
    lateinit var adapterInteraction:BaseQuickAdapter<InteractionListEntity.Data1,BaseViewHolder>
    override fun initView() {
        super.initView()

        smartRefreshLayout.setOnRefreshLoadMoreListener(this)

        adapterChat = object : BaseQuickAdapter<ChatListEntity.Data1,BaseViewHolder>(R.layout.item_message_content){
            override fun convert(holder: BaseViewHolder, item: ChatListEntity.Data1) {
                ImageUtils.loadClircleImage(requireContext(), item.user_headerimg,holder.itemView.findViewById<CircleImageView>(R.id.item_headIcon)!!)
                holder.setText(R.id.item_name,item.user_name)
                    .setText(R.id.tv_hint,item.msg_content)
                    .setText(R.id.tv_time,item.msg_time)
                    .setText(R.id.msg_num,item.msg_count.toString())

                // Both branches set visibility because recycled holders keep the last row's state;
                // a count of 0 would otherwise show a stale badge.
                if (item.msg_count > 0){
                    holder.itemView.findViewById<TextView>(R.id.msg_num).visibility = View.VISIBLE
                }else{
                    holder.itemView.findViewById<TextView>(R.id.msg_num).visibility = View.GONE
                }

                // Opens the chat with the row's id as "from_user_id", together with the current
                // user's avatar.
                holder.itemView.click {
                    requireContext().startActivity<ChatActivity>(
                        "from_user_id" to item.id,
                        "user_img" to userImg
                    )
                }
            }

        }

        adapterInteraction = object : BaseQuickAdapter<InteractionListEntity.Data1,BaseViewHolder>(R.layout.item_message_content){
            override fun convert(holder: BaseViewHolder, item: InteractionListEntity.Data1) {
                ImageUtils.loadClircleImage(requireContext(), item.user_headerimg,holder.itemView.findViewById<CircleImageView>(R.id.item_headIcon)!!)
                holder.setText(R.id.item_name,item.user_name)
                    .setText(R.id.tv_hint,item.content)
                    .setText(R.id.tv_time,item. create_time)

                // Shares the chat row layout but has no unread count, so the badge is always
                // hidden.
                holder.itemView.findViewById<TextView>(R.id.msg_num).visibility = View.GONE

                holder.itemView.click {
                    requireContext().startActivity<OtherMyActivity>(
                        "member_user_id" to item.from_user_id
                    )
                }
            }

        }

        // MyMessageAdapter passes positions 0 and 1, so the first tab shows interaction messages
        // and the second shows chats.
        when(index){
            1->{
                recycler.adapter = adapterChat
                //TODO 获取自己的头像
                getUser()
                //TODO 获取聊天列表
                chat_list()
                // Registered only on the chat tab, keyed on this fragment so onDestroy can
                // unregister it; resetting page makes the response replace the list instead of
                // appending.
                RxBus.getDefault().subscribe(this, Global.REFRESH_MSG_DATA,object : RxBus.Callback<String>(){
                    override fun onEvent(t: String) {
                        page = 1
                        chat_list()
                    }
                })
            }
            else->{
                recycler.adapter = adapterInteraction
                //TODO 获取互动消息
                get_interaction_msg()
            }
        }
    }

    /**
     * Only stores the avatar URL; the success callback does not touch the list or call
     * hideLoading.
     */
    fun getUser(){
        compositeDisposable.add(
            RetrofitClient.getInstance().api.user_info("asdaklsdfd", "")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({

                    userImg = it.data.user_info.user_headerimg

                },{
                    ErrorUtils.chuliError(it,requireContext())
                    hideLoading()
                },{
                    hideLoading()
                })
        )
    }

    /**
     * Page 1 replaces the rows and later pages append. A non-empty page advances the counter:
     * after refresh loads page 1, the next load-more asks for page 2. An empty page leaves the
     * counter unchanged and marks load-more as exhausted.
     */
    fun get_interaction_msg(){
        compositeDisposable.add(
            RetrofitClient.getInstance().api.get_interaction_msg("asdaklsdfd",page)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    if (page == 1){
                        adapterInteraction.setList(it.data.data)
                    }else{
                        adapterInteraction.addData(it.data.data)
                    }
                    if (it.data.data.size > 0){
                        page++
                    }else{
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                },{
                    ErrorUtils.chuliError(it,requireContext())
                    hideLoading()
                },{
                    hideLoading()
                })
        )
    }


    /**
     * Same paging rules as get_interaction_msg, applied to the chat adapter.
     */
    fun chat_list(){
        compositeDisposable.add(
            RetrofitClient.getInstance().api.chat_list("asdaklsdfd",page)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    if (page == 1){
                        adapterChat.setList(it.data.data)
                    }else{
                        adapterChat.addData(it.data.data)
                    }
                    if (it.data.data.size > 0){
                        page++
                    }else{
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                },{
                    ErrorUtils.chuliError(it,requireContext())
                    hideLoading()
                },{
                    hideLoading()
                })
        )
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removes the REFRESH_MSG_DATA subscription made in initView so events stop reaching a
        // destroyed fragment.
        RxBus.getDefault().unregister(this)
    }

    /**
     * Finishes both the load-more and the refresh indicator, so a request ending in error or
     * completion stops whichever gesture started it.
     */
    override fun hideLoading() {
        super.hideLoading()
        smartRefreshLayout.finishLoadMore()
        smartRefreshLayout.finishRefresh()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        when(index){
            1->{
                chat_list()
            }
            else->{
                get_interaction_msg()
            }
        }
    }

    /**
     * Uses the page left by the last non-empty response, with no reset.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        when(index){
            1->{
                chat_list()
            }
            else->{
                get_interaction_msg()
            }
        }
    }

    override fun getContentView(): Int {
        return R.layout.fragment_message_content
    }


}
