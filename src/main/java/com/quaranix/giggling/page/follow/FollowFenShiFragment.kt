/*
 * Shows the user's fans in a paged list with pull-to-refresh and load-more. getFans requests the
 * current page: page 1 replaces the list, and later pages append to it. The page number advances
 * only when a page returns data. Each row's button calls follow. Tapping a row stores its position
 * and opens that user's profile, and a later REFRESH_SEARCH event on RxBus updates that stored
 * entry. Every request ends in hideLoading, which also stops both refresh indicators.
 */
package com.quaranix.giggling.page.follow

import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.entity.FensEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.my.OtherMyActivity
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_follow_fen_shi.*
import kotlinx.android.synthetic.main.item_follow_fensi.view.*
import org.jetbrains.anko.startActivity
import unnamed.BaseFragment

/**
 * 粉丝
 */
class FollowFenShiFragment : BaseFragment(), OnRefreshLoadMoreListener {
    /**
     * Next page to request. It starts at 1, onRefresh resets it to 1, and it grows by one after
     * each non-empty response.
     */
    private var page = 1
    lateinit var adapter: BaseQuickAdapter<FensEntity.Data, BaseViewHolder>
    /**
     * Adapter position of the last row the user opened, read by the REFRESH_SEARCH handler. It
     * stays 0 until a row is tapped.
     */
    var postion = 0
    override fun getContentView(): Int {
        return R.layout.fragment_follow_fen_shi
    }

    override fun initView() {
        super.initView()
        smartRefreshLayout.setOnRefreshLoadMoreListener(this)
        adapter = object : BaseQuickAdapter<FensEntity.Data, BaseViewHolder>(R.layout.item_follow_fensi) {
            override fun convert(holder: BaseViewHolder, item: FensEntity.Data) {
                // A type of "1" selects the button and labels it 互相关注. Any other value leaves it
                // unselected and labels it 取消关注.
                holder.itemView.guanz_btn.isSelected = item.type == "1"
                if (item.type == "1") {
                    holder.itemView.guanz_btn.text = "互相关注"
                } else {
                    holder.itemView.guanz_btn.text = "取消关注"

                }
                holder.setText(R.id.item_nickName, item.user_name)
                ImageUtils.loadClircleImage(context, item.user_headerimg, holder.itemView.item_headIcon)
                holder.itemView.guanz_btn.click {
                    follow(item.member_userid, item)
                }
                holder.itemView.click {
                    // The position is read at tap time, so it matches the row's place when the
                    // profile was opened.
                    postion = holder.layoutPosition
                    requireContext().startActivity<OtherMyActivity>(
                        "member_user_id" to item.member_userid
                    )
                }
            }

        }
        adapter.setEmptyView(EmptyViewUtils.getEmptyView(requireContext()))
        recycler.adapter = adapter
        getFans()
        // An event of "1" sets the stored entry's type to "2", and any other string sets it to
        // "1". Only that row is then redrawn.
        RxBus.getDefault().subscribe(this, Global.REFRESH_SEARCH, object : RxBus.Callback<String>() {
            override fun onEvent(t: String) {
                if (t == "1") {
                    adapter.data[postion].type = "2"
                } else {
                    adapter.data[postion].type = "1"
                }
                adapter.notifyItemChanged(postion)
            }

        })
    }

    fun getFans() {
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi().my_fans("asdaklsdfd", page).compose(RxScheduler.Obs_io_main()).subscribe({
                // For example, the first load asks for page 1 and replaces the list. If it returns
                // 20 items, page becomes 2, and the next load-more appends page 2.
                if (page == 1) {
                    adapter.setList(it.data)
                } else {
                    adapter.addData(it.data)
                }
                if (it.data.size > 0) {
                    page++
                } else {
                    // An empty page leaves page unchanged and tells the layout that no further
                    // load-more is possible.
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            }, {
                // In RxJava, onError and onComplete exclude each other, so each path has to call
                // hideLoading itself.
                ErrorUtils.chuliError(it, requireContext())
                hideLoading()
            }, {
                hideLoading()
            })
        )
    }

    /**
     * Once the server accepts, type flips between "1" and "2"; any other value is left unchanged.
     * The tapped entry is flipped and the list redrawn from it, as its row may show another entry
     * by the time the response arrives.
     */
    fun follow(fllow_user_id: String, item: FensEntity.Data) {
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi().follow_user("asdaklsdfd", fllow_user_id).compose(RxScheduler.Obs_io_main()).subscribe({
                if (item.type == "1") {
                    item.type = "2"
                } else if (item.type == "2") {
                    item.type = "1"
                }
                adapter.notifyDataSetChanged()
                ToastUtil.showToast(context, it.msg)
            }, {
                ErrorUtils.chuliError(it, requireContext())
                hideLoading()
            }, {
                hideLoading()
            })
        )

    }

    /**
     * Finishing both refresh and load-more covers whichever gesture started the request.
     */
    override fun hideLoading() {
        super.hideLoading()
        smartRefreshLayout.finishRefresh()
        smartRefreshLayout.finishLoadMore()

    }


    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Page is reset before fetching, so the response replaces the list instead of being
        // appended to it.
        page = 1
        getFans()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        getFans()
    }

    /**
     * Removes the REFRESH_SEARCH subscription made in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }
}
