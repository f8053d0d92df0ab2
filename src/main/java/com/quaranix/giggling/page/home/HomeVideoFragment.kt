/*
 * Shows a paged, snapping vertical feed of videos with pull-to-refresh and load-more, and plays
 * one video at a time through nowPlayer and url. getVideoData fills the adapter page by page, and
 * page and isRef decide whether results replace the list, extend it, or scroll it back to the top.
 * The follow, collect and like calls change the adapter's row data in place after the server
 * answers and update the tapped views directly. RxBus events and the canResulm/isHiden flags
 * decide whether onResume resumes playback, restarts it or does nothing. The location label comes
 * from GPS, and the result is cached in SPUtils under city, lat and lon.
 */
package com.quaranix.giggling.page.home

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.tools.SPUtils
import com.lxj.xpopup.core.BottomPopupView
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.citypicker.CityPicker
import com.quaranix.giggling.citypicker.db.CustomDBManager
import com.quaranix.giggling.citypicker.model.LocateState
import com.quaranix.giggling.citypicker.model.LocatedCity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.entity.GoodInfo
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.entity.UserInfoEntity
import com.quaranix.giggling.model.ShareModel
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.GPS
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.EmptyControlVideo
import com.quaranix.giggling.view.ErrorUtils
import com.qiniu.android.utils.LogUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.fragment_home_video.*
import org.jetbrains.anko.startActivity
import unnamed.BaseFragment

class HomeVideoFragment : BaseFragment(), OnRefreshLoadMoreListener {
  /**
   * Set by the "isRef" bus event; the next successful load scrolls back to the top, posts "isRef"
   * and clears this flag.
   */
  var isRef = false
  /**
   * Not assigned in this class, so every use first checks isInitialized to avoid an
   * UninitializedPropertyAccessException.
   */
  lateinit var nowPlayer: EmptyControlVideo
  /**
   * isplay only acts when its position equals this value.
   */
  var oldPos = 0
  lateinit var shareModel: ShareModel
  /**
   * Reset to true whenever paging restarts at page 1.
   */
  var isOnce = true
  /**
   * Address given to nowPlayer.setUp when playback is restarted instead of resumed.
   */
  internal var url = ""
  /**
   * 1-based page for the next request; it advances only after a non-empty page and is reset to 1
   * by a refresh.
   */
  private var page = 1
  /**
   * When false, the next onResume restarts playback from url and then sets this back to true.
   */
  var canResulm = true
  /**
   * onResume does nothing while this is false; it starts as true.
   */
  private var isHiden = true

  lateinit var adapter: BaseQuickAdapter<HomeVideoListEntity.Data, BaseViewHolder>


  override fun getContentView(): Int = R.layout.fragment_home_video

  /**
   * adapter must be assigned before the scroll listener and getVideoData run, because their
   * callbacks read the lateinit property.
   */
  override fun initView() {
    super.initView()
    shareModel = ShareModel(requireContext(), compositeDisposable, activity as BaseActivity)
    smart_refresh.setOnRefreshLoadMoreListener(this)
    adapter = homeVideoAdapter(this)
    recommeend_rv.adapter = adapter
    GSYVideoManager.instance().enableRawPlay(context)
    //播放位置监听
    val snapHelper = initViewHelper()
    snapHelper.attachToRecyclerView(recommeend_rv)
    recommeend_rv.addOnScrollListener(scrollListener(snapHelper, this))
    // Both calls are asynchronous, so the location label and the first page arrive in either
    // order.
    startGps()
    getVideoData()
    initClick()
    initRxBus()
  }


  /**
   * playerCheck gets whatever value type holds when the thread starts, which is 0 unless the state
   * listener has already fired.
   */
  internal fun isplay(player: EmptyControlVideo, position: Int) {
    if (oldPos == position) {
      var type = 0
      player.setGSYStateUiListener {
        LogUtil.i("aaaaaa", it.toString())
        type = it
      }
      thread {
        playerCheck(type, player, position)
      }
    }
  }

  /**
   * Two subscriptions share the REFRESH_HOME tag and are told apart by payload type (String or
   * UserInfoEntity).
   */
  private fun initRxBus() {
    RxBus.getDefault().subscribe(this, Global.REFRESH_HOME, object : RxBus.Callback<String>() {
      override fun onEvent(t: String) {
        when (t) {
          "isRef" -> {
            isRef = true
            page = 1
            isOnce = true
            getVideoData()
          }
          "guanzhu" -> {
          }
        }
      }
    })
    RxBus.getDefault().subscribe(this, Global.REFRESH_HOME, object : RxBus.Callback<UserInfoEntity>() {
      override fun onEvent(t: UserInfoEntity) {
        // i tracks the adapter position, so every row posted by that user gets the new follow
        // state; only rows whose views currently exist also get their icon selection updated.
        var i = 0
        adapter.data.forEach {
          if (it.member_userId == t.data.user_info.id) {
            it.set_follow(t.data.my_follow)
            if (adapter.getViewByPosition(i, R.id.item_attention) != null) {
              val itemAttention = adapter.getViewByPosition(
                i,
                R.id.item_attention
              )
              itemAttention!!.isSelected = it.is_follow() == "1"
            }
          }
          i++
        }
      }
    })
    // Any payload on ISPLAY makes the next onResume restart playback rather than resume it.
    RxBus.getDefault().subscribe(this, Global.ISPLAY, object : RxBus.Callback<String>() {
      override fun onEvent(t: String) {
        setPlayerCanResume(false)
      }
    })

  }

  private fun initClick() {
    requireView().findViewById<TextView>(R.id.recommeend_location).click {
      CityPicker.from(this@HomeVideoFragment)
        .enableAnimation(true)
        .setLocatedCity(null)
        .setDbManager(CustomDBManager(context, null))
        .setOnPickListener(pickListener(this@HomeVideoFragment))
        .show()
    }
    requireView().findViewById<ImageView>(R.id.recommeend_search).click {
      requireContext().startActivity<SearchVideoActivity>()
    }
  }

  /**
   * With no cached city it runs GPS again; otherwise it passes the cached city (used as both name
   * and province) and the coordinates, longitude first, to the picker as a successful location.
   */
  internal fun getCity() {
    val city = SPUtils.getInstance().getString("city")
    val lat = SPUtils.getInstance().getString("lat")
    val lon = SPUtils.getInstance().getString("lon")
    if (TextUtils.isEmpty(city)) {
      startGps()
    } else {
      CityPicker.from(this@HomeVideoFragment).locateComplete(LocatedCity(city, city, lon, lat), LocateState.SUCCESS)
    }
  }

  private fun startGps() {
    val gps = GPS()
    gps.GPS(requireContext())
    // Values are cached only when the city differs from the failure text, but the label is set
    // either way, so a failure shows that text.
    gps.startLocation { city, latitude, longitude ->
      if (city != "定位失败") {
        SPUtils.getInstance().put("city", city)
        SPUtils.getInstance().put("lat", latitude)
        SPUtils.getInstance().put("lon", longitude)
      }
      requireView().findViewById<TextView>(R.id.recommeend_location).text = city
    }
  }


  /**
   * 关注   取消关注
   */
  internal fun follow(fllow_user_id: String, position: Int, itemAttention: ImageView) {
    // Toggles between "1" (followed) and "2"; any other value is left as it is. Example: rows 0
    // and 3 share an author and row 0 is tapped while "2". Row 0 becomes "1", the loop copies "1"
    // to row 3, selects row 3's visible icon and notifies row 3.
    compositeDisposable.add(
      RetrofitClient.getInstance()
        .api.follow_user("asdaklsdfd", fllow_user_id)
        .compose(RxScheduler.Obs_io_main())
        .subscribe({
          if (adapter.data[position].is_follow() == "1") {
            adapter.data[position].set_follow("2")
          } else if (adapter.data[position].is_follow() == "2") {
            adapter.data[position].set_follow("1")
          }
          var i = 0
          adapter.data.forEach {
            if (it.member_userId == fllow_user_id) {
              it.set_follow(adapter.data[position].is_follow())
              if (adapter.getViewByPosition(i, R.id.item_attention) != null) {
                val rowAttention =
                  adapter.getViewByPosition(i, R.id.item_attention)
                rowAttention!!.isSelected = it.is_follow() == "1"
              }
              // The tapped row is not notified because its icon is set directly through
              // itemAttention below.
              if (position != i) {
                adapter.notifyItemChanged(i)
              }
            }
            i++
          }
          itemAttention.isSelected = adapter.data[position].is_follow() == "1"
        }, {
          ErrorUtils.chuliError(it, requireContext())
          hideLoading()
        }, {
          hideLoading()
        })
    )
  }


  /**
   * 加入购物车
   */
  fun cart_add(
    num: String,
    video_id: String,
    goods_space_id: String,
    goods_id: String,
    dialog: BottomPopupView,
    goodInfo: ArrayList<GoodInfo>
  ) {
    // The success path does not hide the loader itself; it relies on the completion callback.
    showLoading()
    compositeDisposable.add(
      RetrofitClient.getInstance()
        .api.cart_add("asdaklsdfd", num, video_id, goods_space_id, goods_id)
        .compose(RxScheduler.Obs_io_main())
        .subscribe({
          // Resets the selection so that only the first good is checked; this needs goodInfo to be
          // non-empty, or indexing 0 throws.
          goodInfo.forEach {
            it.ischeck = false
          }
          goodInfo[0].ischeck = true
          dialog.dismiss()
          requireContext().startActivity<GoodsCarActivity>()
          ToastUtil.showToast(requireContext(), it.msg)
        }, {
          ErrorUtils.chuliError(it, requireContext())
          hideLoading()
        }, {
          hideLoading()
        })
    )
  }


  /**
   * 观看视频
   */
  internal fun lookVideo() {
    // The response is ignored; only the loading state is cleared.
    compositeDisposable.add(
      RetrofitClient.getInstance()
        .api.lookVideo("asdaklsdfd")
        .compose(RxScheduler.Obs_io_main())
        .subscribe({
        }, {
          hideLoading()
        }, {
          hideLoading()
        })
    )
  }

  /**
   * 收藏
   */
  internal fun user_collec(videoId: String, position: Int, collection: TextView) {
    compositeDisposable.add(
      RetrofitClient.getInstance()
        .api.user_collec("asdaklsdfd", videoId)
        .compose(RxScheduler.Obs_io_main())
        .subscribe({
          // Same "1"/"2" toggle as follow; the label switches to the first text when collected and
          // to the second otherwise.
          if (adapter.data[position].is_collection() == "1") {
            adapter.data[position].set_collection("2")
          } else if (adapter.data[position].is_collection() == "2") {
            adapter.data[position].set_collection("1")
          }
          collection.isSelected = adapter.data[position].is_collection() == "1"
          if (adapter.data[position].is_collection() == "1") {
            collection.text = "取消"
          } else {
            collection.text = "收藏"
          }
          // Tells subscribers on REFRESH_MY_VIDEO that the collected set changed.
          RxBus.getDefault().post("", Global.REFRESH_MY_VIDEO)
        }, {
          ErrorUtils.chuliError(it, requireContext())
          hideLoading()
        }, {
          hideLoading()
        })
    )
  }

  /**
   * 点赞
   */
  internal fun fabulou(videoId: String, position: Int, item_like: TextView, fabulousCount: String) {
    compositeDisposable.add(
      RetrofitClient.getInstance()
        .api.video_fabulous("asdaklsdfd", videoId)
        .compose(RxScheduler.Obs_io_main())
        .subscribe({
          // The new count is derived from the fabulousCount argument, not from the stored value.
          // Example: unliking at "0" stays "0", and liking at "5" gives "6".
          if (adapter.data[position].is_fabulous() == "1") {
            adapter.data[position].set_fabulous("2")
            if (fabulousCount.toInt() - 1 < 0) {
              adapter.data[position].fabulous_count = "0"
            } else {
              adapter.data[position].fabulous_count = (fabulousCount.toInt() - 1).toString()
            }
          } else if (adapter.data[position].is_fabulous() == "2") {
            adapter.data[position].set_fabulous("1")
            adapter.data[position].fabulous_count = (fabulousCount.toInt() + 1).toString()
          }
          item_like.isSelected = adapter.data[position].is_fabulous() == "1"
          item_like.text = adapter.data[position].fabulous_count
        }, {
          ErrorUtils.chuliError(it, requireContext())
          hideLoading()
        }, {
          hideLoading()
        })
    )
  }


  override fun onPause() {
    super.onPause()
    // A pause before any player has been assigned is ignored.
    if (!this::nowPlayer.isInitialized) return
    nowPlayer.onVideoPause()
  }

  override fun onResume() {
    super.onResume()
    // While isHiden is false, returning to the screen leaves the player untouched.
    if (!isHiden)
      return
    if (!this::nowPlayer.isInitialized) return
    if (canResulm) {
      nowPlayer.onVideoResume()
    } else {
      nowPlayer.setUp(url, true, "")
      nowPlayer.startPlayLogic()
      canResulm = true
    }
  }

  fun setPlayerCanResume(canresume: Boolean) {
    canResulm = canresume
  }

  /**
   * Controls whether onResume touches the player at all.
   */
  fun setHiden(hiden: Boolean) {
    isHiden = hiden
  }

  override fun onDestroy() {
    super.onDestroy()
    // Releases every GSY player, not only nowPlayer, and removes all bus subscriptions made with
    // this fragment as the key.
    GSYVideoManager.releaseAllVideos()
    RxBus.getDefault().unregister(this)
  }

  /**
   * true pauses; false always restarts from url rather than resuming at the current position.
   */
  fun playe(pause: Boolean) {
    if (pause) {
      if (!this::nowPlayer.isInitialized) return
      nowPlayer.onVideoPause()
    } else {
      if (!this::nowPlayer.isInitialized) return
      nowPlayer.setUp(url, true, "")
      nowPlayer.startPlayLogic()
    }
  }

  fun getVideoData() {
    compositeDisposable.add(
      RetrofitClient.getInstance()
        .api.get_five_video("asdaklsdfd", "1", "", "", "1", "1", "", page)
        .compose(RxScheduler.Obs_io_main())
        .subscribe(
          {
            run {
              // Page 1 replaces the list and later pages append. Example: page 1 returns 10 items,
              // so page becomes 2; if page 3 then returns none, load-more is marked finished and
              // page stays at 3.
              if (page == 1) {
                adapter.setList(it.data)
              } else {
                adapter.addData(it.data)
              }
              val size = it.data.size
              if (size > 0) {
                page++
              } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh)
                  .finishLoadMoreWithNoMoreData()
              }
              if (isRef) {
                val firstVisibleItem =
                  (recommeend_rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val lastVisibleItem =
                  (recommeend_rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // A found first item scrolls straight to 0; otherwise the code tries to align the
                // first child's top and falls back to position 0.
                if (firstVisibleItem >= 0) {
                  recommeend_rv.scrollToPosition(0)
                } else {
                  if (lastVisibleItem >= 0) {
                    val top = recommeend_rv.getChildAt(0 - firstVisibleItem).top
                    recommeend_rv.scrollBy(0, top)
                  } else {
                    recommeend_rv.scrollToPosition(0)
                  }
                }
                // Announces on the "isRef" tag that the refresh has finished.
                RxBus.getDefault().post("", "isRef")
                isRef = false
              }
            }
          },
          {
            ErrorUtils.chuliError(it, requireContext())
            hideLoading()
          },
          {
            hideLoading()
          }
        )
    )
  }

  /**
   * Ends both the refresh and the load-more animation, since this one callback serves both kinds
   * of request.
   */
  override fun hideLoading() {
    super.hideLoading()
    requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
    requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()

  }

  override fun onRefresh(refreshLayout: RefreshLayout) {
    page = 1
    isOnce = true
    getVideoData()

  }

  /**
   * Requests the current page, which was already advanced by the previous successful load.
   */
  override fun onLoadMore(refreshLayout: RefreshLayout) {
    getVideoData()

  }
}
