/*
 * Shows a paged, pull-to-refresh list of videos from either the follow list or the friends list,
 * chosen by the postion argument: 0 loads my_follow and any other value loads my_friends.
 * getGuanZhu and getFrends share the page counter. Page 1 replaces the adapter's list, later pages
 * append to it, and a non-empty response advances the counter. The adapter gives each row an
 * inline player and keeps the one that last reported playing in nowPlayer, which onPause, onResume
 * and playe pause or restart once it is set. When scrolling settles, the listener starts the
 * player of the most visible row if that row differs from the last one started.
 */
package com.quaranix.giggling.page.follow

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.GuanZhuFrendsEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.quaranix.giggling.view.MyGsyPlayer
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.fragment_follow_video.*
import org.jetbrains.anko.startActivity
import unnamed.BaseFragment

class FollowVideoFragment (): BaseFragment(), OnRefreshLoadMoreListener {
    // The values live in the arguments, so a page the fragment manager recreates keeps them.
    constructor(postion: Int) : this() {
        arguments = bundleOf("postion" to postion)
    }
    /**
     * Read back from the arguments on every access, so it needs the arguments set by the Int
     * constructor; requireArguments throws when there are none.
     */
    val postion: Int get() = requireArguments().getInt("postion")
    private val TAG="player"
    /**
     * Next page to request. It starts at 1 and is set back to 1 by onRefresh and after a
     * successful follow call.
     */
    private var page=1
    /**
     * Makes sure only the first bind of row 0 sets up the initial player; after that bind it stays
     * false.
     */
    var isOnce = true
    lateinit var adapter: BaseQuickAdapter<GuanZhuFrendsEntity.DataX, BaseViewHolder>

    override fun getContentView(): Int {
        return R.layout.fragment_follow_video
    }

    /**
     * Set by playe to the negation of its argument; onResume restarts nowPlayer only while it is
     * true.
     */
    private var isHiden = false
    /**
     * mYPosition and oldPosition hold the most visible row and the row last started, both
     * beginning at 0; maxHight is only a running maximum during one scan.
     */
    var mYPosition = 0
    var maxHight = 0
    var oldPosition = 0
    lateinit var nowPlayer: MyGsyPlayer
    override fun initView() {
        super.initView()
        smartRefreshLayout.setOnRefreshLoadMoreListener(this)
        GSYVideoManager.instance().enableRawPlay(context);

        adapter = object :
            BaseQuickAdapter<GuanZhuFrendsEntity.DataX, BaseViewHolder>(R.layout.item_follow_video, null) {
            override fun convert(holder: BaseViewHolder, item: GuanZhuFrendsEntity.DataX) {
                val player: MyGsyPlayer =  holder.itemView.findViewById(R.id.detail_player)!!
                player.setUp(item.url, true, "")

                // A fresh ImageView is built on each bind and given to the player as its cover
                // image.
                val imageView = ImageView(context)
                ImageUtils.loadImage(context, item.cover_img, imageView)
                player.thumbImageView = imageView
                player.fullscreenButton.setOnClickListener {
                    player.startWindowFullscreen(context, false, true)
                }
                //设置返回按钮
                player.backButton.visibility = View.GONE
                player.titleTextView.visibility = View.GONE



                player.isLooping = true
                player.setAutoFullWithSize(true)
                player.setReleaseWhenLossAudio(false)
                player.setShowFullAnimation(true)
                player.setIsTouchWiget(false)

                // Each time this row's player reports playing, it becomes nowPlayer, so the
                // lifecycle callbacks act on the latest playing video.
                player.setOnVideoPlayingListener(object : MyGsyPlayer.OnVideoPlayingListener {
                    override fun playing(player: MyGsyPlayer) {
                        nowPlayer = player
                    }
                })
                // On the first bind of row 0, the video auto-starts only on the postion 0 list,
                // but nowPlayer is set either way so onPause has a target. Because oldPosition is
                // already 0, a scan that picks row 0 again does nothing.
                if (isOnce&&holder.layoutPosition == 0) {
                    if (postion == 0) {
                        player.startPlayLogic()
                    }
                    isOnce = false
                    nowPlayer=player
                }

                holder.setText(R.id.user_name, item.user_name)
                    .setText(R.id.create_time, item.create_time)
                    .setText(R.id.title, item.title)

                ImageUtils.loadImage(
                    context,
                    item.user_headerimg,
                    holder.itemView.findViewById<CircleImageView>(R.id.img_head)
                )

                // Calls follow with the row's mbu_id, which reloads the current list from page 1
                // on success.
                holder.itemView.findViewById<TextView>(R.id.cancel_follow).click {
                    follow(item.mbu_id)
                }



            }
        }
        recycler.adapter = adapter
        recycler.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Measuring happens only once the list has stopped, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstPosition =
                        (recycler.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    val lastPosition =
                        (recycler.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // Scores each visible row by distance. For example, with height 600: a top of
                    // -200 gives 600 + (-200) = 400, and a top of 300 gives 600 - 300 = 300, so
                    // the first row wins.
                    for (i in firstPosition..lastPosition) {
                        val itemView =
                            (recycler.layoutManager as LinearLayoutManager).findViewByPosition(
                                i
                            )!!
                        val top = itemView.top
                        val height = itemView.height
                        var distance: Int
                        //根据top的正负判断item顶端是从上一个item滑上来的还是向下滚动的
                        if (top > 0) {
                            //如果top是正值，则当前item的顶端是从上一个item滑上来的
                            distance = height - top
                            //根据当前item的move值来判断是否是滑动的状态下最显眼的item
                        } else {
                            //如果top是负值，则当前item的顶端是向下项滚动出界而留下的
                            distance = height + top
                        }
                        // The strict comparison keeps the earlier row when two rows tie.
                        if (distance > maxHight) {
                            //将最显眼的赋值给maxHigh，并取得相应地position值
                            maxHight = distance
                            mYPosition = i
                        }
                    }
                    // Cleared so the next scan starts comparing from 0 again.
                    maxHight = 0

                    //如果不相等则代表开始的item与结束的item不是同一个item，则开始播放结束的
                    if (mYPosition == oldPosition) {
                        return
                    }
                    // Looks up the winning row's view again to reach its player.
                    val itemView =
                        (recycler.layoutManager as LinearLayoutManager).findViewByPosition(
                            mYPosition
                        )!!

                    val player: MyGsyPlayer = itemView.findViewById(R.id.detail_player)
                    player.startPlayLogic()


                    // Remembered so that settling on the same row again does not restart it.
                    oldPosition = mYPosition
                }
            }
        })
            // The first load picks the list by postion, the same way onRefresh and onLoadMore do.
            if (postion == 0) {
                getGuanZhu()

            } else {
                getFrends()
            }

            view?.findViewById<TextView>(R.id.search_keywords)?.click {
                requireContext().startActivity<SearchUserActivity>()
            }
        }

    /**
     * On success, page goes back to 1 and the current list is reloaded, replacing its contents.
     * Errors go to ErrorUtils, and both the error and completion paths call hideLoading.
     */
    internal fun follow(fllow_user_id: String) {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.follow_user("asdaklsdfd", fllow_user_id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ response ->
                    page = 1
                    if (postion == 0) getGuanZhu() else getFrends()
                }, { throwable ->
                    ErrorUtils.chuliError(throwable, requireContext())
                    hideLoading()
                }) { hideLoading() })
    }
    /**
     * Pauses the current video, if any, when the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        if (!::nowPlayer.isInitialized) {
            return
        }
       nowPlayer?.onVideoPause();

    }

    /**
     * Restarts the current video only when playe last set isHiden to true.
     */
    override fun onResume() {
        super.onResume()
        if (!::nowPlayer.isInitialized) {
            return
        }
        if(isHiden){
            nowPlayer?.startPlayLogic();
        }
    }

    /**
     * For example, page 1 returning 10 items replaces the list and makes page 2. A later page
     * returning 0 items appends nothing, leaves page unchanged and marks load-more as having no
     * more data.
     */
    fun getGuanZhu(){
        compositeDisposable.add(RetrofitClient.getInstance().getApi().my_follow("asdaklsdfd",page)
            .compose(RxScheduler.Obs_io_main())
            .subscribe({ resp->
                if (page==1){
                    adapter.setList(resp.data.data)
                }else{
                    adapter.addData(resp.data.data)
                }
                if (resp.data.data.size>0){
                    page+=1
                }else{
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            },{t->
                ErrorUtils.chuliError(t, requireContext())
                hideLoading()

            },{
                hideLoading()
            }))
    }

    /**
     * Stops both the refresh and the load-more indicators, so the end of any request clears
     * whichever one is spinning.
     */
    override fun hideLoading() {
        super.hideLoading()
        smartRefreshLayout.finishLoadMore()
        smartRefreshLayout.finishRefresh()
    }


    /**
     * Works the same way as getGuanZhu, with the same page rules, but reads my_friends.
     */
    fun getFrends(){
        compositeDisposable.add(RetrofitClient.getInstance().getApi().my_friends("asdaklsdfd",page)
            .compose(RxScheduler.Obs_io_main())
            .subscribe({ resp->
                if (page==1){
                    adapter.setList(resp.data.data)
                }else{
                    adapter.addData(resp.data.data)
                }
                if (resp.data.data.size>0){
                    page+=1
                }else{
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            },{t->
                ErrorUtils.chuliError(t, requireContext())
                hideLoading()

            },{
                hideLoading()
            }))
    }

    /**
     * Releases every video held by GSYVideoManager when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos();

    }
    /**
     * Resetting page to 1 makes the response replace the list instead of appending to it.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page=1
        if (postion == 0) {
            getGuanZhu()

        } else {
            getFrends()
        }
    }

    /**
     * Uses the current page, which the last non-empty response has already moved forward.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (postion == 0) {
            getGuanZhu()

        } else {
            getFrends()
        }
    }
    /**
     * Sets isHiden to the negation of isplay. A true argument pauses nowPlayer and a false one
     * starts it; both branches do nothing before nowPlayer has been set.
     */
    fun playe(isplay:Boolean){
        isHiden =!isplay
        if (isplay){
            if (!::nowPlayer.isInitialized) {
                return
            }
            nowPlayer?.onVideoPause();
        }else{
            if (!::nowPlayer.isInitialized) {
                return
            }
            nowPlayer?.startPlayLogic();
        }
    }
}
