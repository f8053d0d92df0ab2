/*
 * Shows a user's videos in a list that grows one page at a time as the list is pulled for more.
 * initView turns on load-more, builds the adapter, listens for a refresh event and makes the first
 * request. Each response either replaces the list or is added to it, and it moves the page counter
 * on. hideLoading stops the load-more spinner on both error and completion. onDestroy removes the
 * event listener.
 */
package com.quaranix.giggling.page.my

import android.widget.TextView
import androidx.core.os.bundleOf

import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.entity.UserVideoEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.home.VideoListActivity
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import kotlinx.android.synthetic.main.fragment_my_video_list.*
import kotlinx.android.synthetic.main.item_my_video_list.view.*

import org.jetbrains.anko.startActivity

import unnamed.BaseFragment

class MyVideoListFragment() :
    BaseFragment(), OnLoadMoreListener {
    // The values live in the arguments, so a page the fragment manager recreates keeps them.
    constructor(type: Int, member_user_id: String) : this() {
        arguments = bundleOf("type" to type, "member_user_id" to member_user_id)
    }
    /**
     * The request sends type + 1 as a string, so a type of 0 is sent as "1".
     */
    val type: Int get() = requireArguments().getInt("type")
    val member_user_id: String get() = requireArguments().getString("member_user_id")!!

    override fun getContentView(): Int {
        return R.layout.fragment_my_video_list

    }

    lateinit var adapter: BaseQuickAdapter<HomeVideoListEntity.Data, BaseViewHolder>

    /**
     * The next page to request. It starts at 1, goes up only after a response that has items, and
     * goes back to 1 on the refresh event.
     */
    private var page = 1

    override fun initView() {
        super.initView()
        // Only load-more is turned on, so the refresh event is the only way to reload from the
        // first page.
        smartRefreshLayout.setEnableRefresh(false)
        this.smartRefreshLayout.setOnLoadMoreListener(this)

        adapter = object : BaseQuickAdapter<HomeVideoListEntity.Data, BaseViewHolder>(R.layout.item_my_video_list) {

            override fun convert(holder: BaseViewHolder, item: HomeVideoListEntity.Data) {
                holder.itemView.findViewById<TextView>(R.id.tv_content).text = item.title
                ImageUtils.loadImage(holder.itemView.img_head.context, item.cover_img, holder.itemView.img_head)
                holder.itemView.click {
                    // Passes the adapter's whole loaded list and the tapped row's position, so the
                    // opened screen gets every loaded video, not just this one.
                    requireContext().startActivity<VideoListActivity>(
                        "data" to data,
                        "postion" to holder.layoutPosition
                    )
                }
            }

        }
        recycler.adapter = adapter

        RxBus.getDefault().subscribe(this, Global.REFRESH_MY_VIDEO, object :
            RxBus.Callback<String>() {
            override fun onEvent(t: String) {
                // Page must go back to 1 before the fetch so the response replaces the list, and
                // clearing the no-more-data flag lets load-more work again.
                page = 1
                smartRefreshLayout.setNoMoreData(false)
                user_video()
            }
        })

        user_video()

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        user_video()
    }

    fun user_video() {
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi().user_video(
                "asdaklsdfd",
                member_user_id,
                (type + 1).toString(),
                page
            )
                .compose(RxScheduler.Obs_io_main())
                .subscribe(
                    { entity: UserVideoEntity ->
                        if (page == 1) {
                            // The first page replaces any rows already shown.
                            adapter.setList(entity.data.video_info)
                        } else {
                            adapter.addData(entity.data.video_info)
                        }

                        // For example, if page 2 returns ten items, page becomes 3; if it returns
                        // none, page stays 2 and the list is marked as having no more data.
                        if (entity.data.video_info.size > 0) {
                            page++
                        }else{
                            this.smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }


                    },
                    {
                        ErrorUtils.chuliError(it, requireContext())
                        // The error path does not reach the completion handler, so the spinner is
                        // stopped here too.
                        hideLoading()
                    },
                    {
                        hideLoading()
                    }
                )
        )
    }

    override fun hideLoading() {
        super.hideLoading()
        smartRefreshLayout.finishLoadMore()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener added in initView so refresh events stop reaching this fragment
        // after it is destroyed.
        RxBus.getDefault().unregister(this)
    }

}
