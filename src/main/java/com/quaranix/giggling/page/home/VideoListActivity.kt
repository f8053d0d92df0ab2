/*
 * Full-screen-style video list that opens at a chosen entry of a list passed in the intent, with
 * playback handled through GSYVideoManager. initView must run first, because it sets data,
 * postion, oldPos and adapter, which the later methods read. The like, collect and follow methods
 * each call the API. On success they flip a two-valued flag ("1" set, "2" unset) on
 * adapter.data[position] and refresh the view they were given. Every request is added to
 * compositeDisposable, and the global player is paused, resumed and released along with the
 * activity lifecycle.
 */
package com.quaranix.giggling.page.home

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.core.BottomPopupView
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.entity.GoodInfo
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.model.ShareModel
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.view.EmptyControlVideo
import com.quaranix.giggling.view.ErrorUtils
import com.qiniu.android.utils.LogUtil
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.umeng.socialize.UMShareAPI
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_video_list.*
import org.jetbrains.anko.startActivity

/**
 * 推荐列表
 */
class VideoListActivity : BaseActivity() {

    lateinit var data: ArrayList<HomeVideoListEntity.Data>
    /**
     * Starting index from the "postion" extra, 0 when absent.
     */
    var postion: Int = 0
    /**
     * isplay acts only while this still equals the position it was called with, so changing oldPos
     * cancels a pending skip.
     */
    var oldPos = 0
    lateinit var adapter: BaseQuickAdapter<HomeVideoListEntity.Data, BaseViewHolder>
    /**
     * While true, onResume leaves GSYVideoManager paused.
     */
    var isOnce = true

    override fun onDestroy() {
        super.onDestroy()
        // The player manager is shared, so every video is released here rather than per row.
        GSYVideoManager.releaseAllVideos()
    }

    override fun getContentView() = R.layout.activity_video_list

    override fun initView() {
        setStatusBarColor(true)

        // A missing extra makes this non-null cast throw, so callers must put an ArrayList of Data
        // under "data".
        data = intent.getSerializableExtra("data") as ArrayList<HomeVideoListEntity.Data>
        postion = intent.getIntExtra("postion", 0)
        oldPos = postion

        adapter = VideoListAdapter(this)
        recommeend_rv.adapter = adapter
        adapter.setList(data)
        // Runs after setList so the index exists in the adapter.
        recommeend_rv.scrollToPosition(postion)

        GSYVideoManager.instance().enableRawPlay(this@VideoListActivity)
        val helper = VideoListHelper()
        helper.attachToRecyclerView(recommeend_rv)

        // The scroll listener gets both the helper and this activity.
        recommeend_rv.addOnScrollListener(VideoListScrollListener(helper, this))
    }

    /**
     * Watches a row's player for one second and skips to the next row if the player has reported
     * an error and the row is still current. Example with 5 items at position 3: after 1s, if
     * oldPos is 3 and the last state was CURRENT_STATE_ERROR, then 4 < 5, so it scrolls to 4. At
     * position 4, 5 is not less than 5, so nothing happens.
     */
    fun isplay(player: EmptyControlVideo, position: Int) {
        if (oldPos == position) {
            var type = 0
            // Keeps only the latest state. type stays 0 if no state arrives within the wait.
            player.setGSYStateUiListener { state ->
                LogUtil.i("aaaaaa", state.toString())
                type = state
            }
            //如果滑动的时缓存没加载上则播放下一个
            thread {
                Thread.sleep(1000)
                runOnUiThread {
                    if (oldPos == position && type == StandardGSYVideoPlayer.CURRENT_STATE_ERROR && position + 1 < adapter.itemCount) {
                        recommeend_rv.smoothScrollToPosition(position + 1)
                    }
                }
            }
        }
    }

    /**
     * Hides the loading indicator on error or completion. The success response is not used.
     */
    fun lookVideo() {
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi().lookVideo("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                //回调
                .subscribe({
                }, {
                    //隐藏动画
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }


    //加入购物车
    fun cart_add(num: String, video_id: String, goods_space_id: String, goods_id: String, dialog: BottomPopupView, goodInfo: ArrayList<GoodInfo>) {
        // Both the error and completion handlers hide this indicator.
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi().cart_add("asdaklsdfd", num, video_id, goods_space_id, goods_id)
                .compose(RxScheduler.Obs_io_main())
                //回调
                .subscribe({ response ->
                    goodInfo.forEach { info ->
                        run {
                            info.ischeck = false
                        }
                    }
                    goodInfo[0].ischeck = true
                    // Closes the spec dialog before opening the cart screen and showing the server
                    // message.
                    dialog.dismiss()
                    startActivity<GoodsCarActivity>()

                    ToastUtil.showToast(this@VideoListActivity, response.msg)
                }, { e ->
                    //隐藏动画
                    ErrorUtils.chuliError(e, this@VideoListActivity)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }


    /**
     * 点赞
     */
    fun fabulou(videoid: String, position: Int, item_like: TextView, fabulousCount: String) {
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi().video_fabulous("asdaklsdfd", videoid)
                .compose(RxScheduler.Obs_io_main())
                //回调
                .subscribe({
                    // Flag "1" becomes "2", and the count drops by one but is clamped at 0. Flag
                    // "2" becomes "1", and the count goes up by one. Any other flag leaves both
                    // alone. The count comes from the fabulousCount argument, not the stored
                    // value. For example, "0" with flag "1" gives -1, so "0" is stored.
                    if (adapter.data[position].is_fabulous()=="1")
                    {
                        adapter.data[position].set_fabulous("2")
                        if ((fabulousCount.toInt()-1)<0){
                            adapter.data[position].fabulous_count="0"
                        }
                        else{
                            adapter.data[position].fabulous_count=(fabulousCount.toInt()-1).toString()

                        }

                    }
                    else if (adapter.data[position].is_fabulous()=="2")
                    {
                        adapter.data[position].set_fabulous("1")
                        adapter.data[position].fabulous_count=(fabulousCount.toInt()+1).toString()
                    }

                    // The view is read back from the entity, so its state and text match whichever
                    // branch ran.
                    item_like.isSelected = adapter.data[position].is_fabulous()=="1"
                    item_like.text = adapter.data[position].fabulous_count
                }, { e ->
                    //隐藏动画
                    ErrorUtils.chuliError(e, this@VideoListActivity)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }


    /**
     * 收藏
     */
    fun user_collec(videoid: String, position: Int, collection: TextView) {
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi().user_collec("asdaklsdfd", videoid)
                .compose(RxScheduler.Obs_io_main())
                //回调
                .subscribe({
                    // Same flag flip as fabulou, with no count. The label becomes "取消" when the
                    // flag is "1" and "收藏" otherwise.
                    if (adapter.data[position].is_collection()=="1")
                    {
                        adapter.data[position].set_collection("2")
                    }
                    else if (adapter.data[position].is_collection()=="2")
                    {
                        adapter.data[position].set_collection("1")
                    }
                    collection.isSelected = adapter.data[position].is_collection()=="1"
                    if (adapter.data[position].is_collection()=="1")
                    {
                        collection.text="取消"
                    }
                    else
                    {
                        collection.text="收藏"
                    }
                }, { e ->
                    //隐藏动画
                    ErrorUtils.chuliError(e, this@VideoListActivity)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }


    /**
     * 关注
     */
    fun follow(fllow_user_id: String, position: Int, itemAttention: ImageView) {
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi().follow_user("asdaklsdfd", fllow_user_id)
                .compose(RxScheduler.Obs_io_main())
                //回调
                .subscribe({
                    // Flips the follow flag on the tapped row first. The loop below copies that
                    // value to the other rows.
                    if (adapter.data[position].is_follow()=="1")
                    {
                        adapter.data[position].set_follow("2")
                    }
                    else if (adapter.data[position].is_follow()=="2")
                    {
                        adapter.data[position].set_follow("1")
                    }
                    // Counts alongside forEach so each matching entry's adapter position is known.
                    var index=0

                    adapter.data.forEach { video ->
                        run {
                            // Every entry by the same user gets the new flag. Its visible button
                            // is set directly when getViewByPosition finds it, and rows other than
                            // the tapped one are also rebound.
                            if (video.member_userId==fllow_user_id){
                                video.set_follow(adapter.data[position].is_follow())
                                if (adapter.getViewByPosition(index,R.id.img_attention) != null)
                                    adapter.getViewByPosition(index,R.id.img_attention)!!.isSelected = video.is_follow()=="1"
                                if (position!=index)
                                    adapter.notifyItemChanged(index)
                            }
                        }
                        index++}
                    // The tapped row is not rebound, so its button is set from the view that was
                    // passed in.
                    itemAttention.isSelected = adapter.data[position].is_follow()=="1"
                }, { e ->
                    //隐藏动画
                    ErrorUtils.chuliError(e, this@VideoListActivity)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    override fun onPause() {
        super.onPause()
        // Pauses the shared player whenever the activity leaves the foreground.
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Resume happens only once isOnce is false.
        if (!isOnce) {
            GSYVideoManager.onResume()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result so UMShareAPI can deliver share callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)//友盟分享回调
    }

    /**
     * Created when the activity is constructed, before initView. It shares compositeDisposable
     * with the request methods.
     */
    val shareModel = ShareModel(this, compositeDisposable,this)
}
