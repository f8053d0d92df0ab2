/*
 * Shows a paged list of goods fetched through get_five_video, with pull-to-refresh and load-more
 * from a SmartRefreshLayout. The state shared across calls is page, order_type and industry_id.
 * The tv_1 to tv_4 buttons, RxBus "hangye" events and refresh all reset page to 1 and fetch again,
 * while load-more fetches with the current page. getVideoData replaces the list when page is 1 and
 * appends otherwise, and it moves page forward only when results come back.
 */
package com.quaranix.giggling.page.home

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.HangYeEntity
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.my.SuoShuHangYeActivity
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import org.jetbrains.anko.startActivity

import unnamed.BaseFragment

class HomeGoodsListFragment : BaseFragment(), OnRefreshLoadMoreListener {

    lateinit var adapter: BaseQuickAdapter<HomeVideoListEntity.Data, BaseViewHolder>
    /**
     * Next page to request; 1 means the next response replaces the list instead of being appended.
     */
    private var page = 1
    /**
     * Sent with every request, "1" to "4" as set by the tv_1 to tv_4 buttons.
     */
    private var order_type = "1"
    /**
     * Filled from the "hangye" event and empty until one arrives.
     */
    private var industry_id = ""
    override fun getContentView(): Int {
        return R.layout.fragment_home_goods_list
    }

    override fun initView() {
        super.initView()
        adapter = object : BaseQuickAdapter<HomeVideoListEntity.Data, BaseViewHolder>(R.layout.item_goods_list) {
            override fun convert(holder: BaseViewHolder, item: HomeVideoListEntity.Data) {
                ImageUtils.loadImage(context, item.cover_img, holder.itemView.findViewById<ImageView>(R.id.good_img))
                holder.setText(R.id.title, item.title)
                // The price is filled only when the item has a good.
                item.good?.let {
                    holder.setText(R.id.price, "￥ ${it.now_price}")
                }

                holder.itemView.click {
                    context.startActivity<ProductDetailsActivity>("id" to item.id)
                }
            }

        }
        adapter.setEmptyView(EmptyViewUtils.getBlackEmptyView(requireContext()))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshLoadMoreListener(this)
        getVideoData()
        initClicl()
        initRxBus()
        // tv_1 starts selected to match the default order_type "1", so chenge ignores a tap on it
        // until another button is chosen.
        requireView().findViewById<TextView>(R.id.tv_1).isSelected = true
    }

    private fun initRxBus() {
        RxBus.getDefault().subscribe(this, "hangye", object : RxBus.Callback<HangYeEntity.HangYe>() {

            override fun onEvent(t: HangYeEntity.HangYe) {
                industry_id = t.id
                requireView().findViewById<TextView>(R.id.tv_5).text = t.`val`
                // tv_5 shows as selected only while a non-empty industry id is set.
                requireView().findViewById<TextView>(R.id.tv_5).isSelected = industry_id != ""
                // A new filter restarts from the first page so that the response replaces the
                // list.
                page = 1
                getVideoData()
            }
        })

    }

    private fun initClicl() {
        requireView().findViewById<TextView>(R.id.tv_1).click {
            order_type = "1"
            chenge(requireView().findViewById<TextView>(R.id.tv_1))
        }
        requireView().findViewById<TextView>(R.id.tv_2).click {
            order_type = "2"
            chenge(requireView().findViewById<TextView>(R.id.tv_2))
        }
        requireView().findViewById<TextView>(R.id.tv_3).click {
            order_type = "3"
            chenge(requireView().findViewById<TextView>(R.id.tv_3))
        }
        requireView().findViewById<TextView>(R.id.tv_4).click {
            order_type = "4"
            chenge(requireView().findViewById<TextView>(R.id.tv_4))
        }
        requireView().findViewById<TextView>(R.id.tv_5).click {
            requireContext().startActivity<SuoShuHangYeActivity>("type" to "1")
        }
    }

    fun getVideoData() {
        compositeDisposable.add(RetrofitClient.getInstance().getApi().get_five_video("asdaklsdfd", "2", "", "",
                order_type, "1", industry_id, page).compose(RxScheduler.Obs_io_main()).subscribe({
            // Example: page 1 returns 10 items, so the list is replaced and page becomes 2, and a
            // load-more then appends page 2; an empty response leaves page unchanged and switches
            // off further load-more.
            if (page == 1) {
                adapter.setList(it.data)
            } else {
                adapter.addData(it.data)
            }
            if (it.data.size > 0) {
                page++
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
            }
        }, {
            // On error, chuliError handles it and hideLoading stops any refresh or load-more
            // spinner; hideLoading also runs on completion.
            ErrorUtils.chuliError(it, requireContext())
            hideLoading()
        }, {
            hideLoading()
        }))
    }

    fun chenge(view: TextView) {
        // Tapping the button that is already selected does nothing, so no duplicate request is
        // made.
        if (view.isSelected) {
            return
        }
        page = 1
        requireView().findViewById<TextView>(R.id.tv_1).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_2).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_3).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_4).isSelected = false
        view.isSelected = true
        getVideoData()
    }

    /**
     * Both finish calls run after every request, whether it began as a refresh, a load-more or a
     * filter change.
     */
    override fun hideLoading() {
        super.hideLoading()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        getVideoData()
    }

    /**
     * Leaves page as it is, so this requests the page after the last non-empty one.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        getVideoData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the "hangye" subscription so an industry picked later doesn't reach a destroyed fragment.
        RxBus.getDefault().unregister(this)
    }
}
