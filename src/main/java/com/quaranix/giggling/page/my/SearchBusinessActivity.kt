/*
 * Searches stores by keyword, one page at a time, and lists them. The search button and
 * pull-to-refresh reset page to 1, while load-more keeps the current page. getData replaces the
 * list for page 1 and appends for later pages, and it advances page only when a page returns
 * items. Each row opens OtherMyActivity for that store's user. hideLoading also ends both refresh
 * indicators after every request.
 */
package com.quaranix.giggling.page.my

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.entity.SearchStoreEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_search_business.*
import kotlinx.android.synthetic.main.item_busibess_attention.view.*

import org.jetbrains.anko.startActivity

class SearchBusinessActivity : BaseActivity(), OnRefreshLoadMoreListener {

    /**
     * page is the next page to request and starts at 1.
     */
    var page = 1
    lateinit var adapter:BaseQuickAdapter<SearchStoreEntity.Data ,BaseViewHolder>
    override fun initView() {
        smartRefreshLayout.setOnRefreshLoadMoreListener(this)

        adapter = object: BaseQuickAdapter<SearchStoreEntity.Data, BaseViewHolder>(R.layout.item_busibess_attention){
            override fun convert(holder: BaseViewHolder, item: SearchStoreEntity.Data) {

                // Each row shows the store's header image as a circle, plus its company name.
                ImageUtils.loadClircleImage(holder.itemView.item_headIcon.context,item.user_headerimg,holder.itemView.item_headIcon)

                holder.itemView.item_name.text = item.company_name
                // Tapping a row passes the item's user_id to OtherMyActivity as "member_user_id".
                holder.itemView.click {
                    startActivity<OtherMyActivity>("member_user_id" to item.user_id)
                }

            }

        }
        adapter.setEmptyView( EmptyViewUtils.getEmptyView(this))
        recycler.adapter = adapter
        search_btn_search.click {
            page = 1
            getData()
        }
    }

    fun getData(){
        compositeDisposable.add(
            RetrofitClient.getInstance().api.search_store("YOUR_APP_KEY",search_keywords.text.trim().toString(),page)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({

                    // For example, a search fills page 1 with setList, and a non-empty result
                    // moves page to 2. Load-more then appends page 2 with addData. When an empty
                    // page comes back, page stays the same and load-more is marked as finished
                    // with no more data.
                    if (page == 1){
                        adapter.setList(it.data.data)
                    }else{
                        adapter.addData(it.data.data)
                    }
                    if (it.data.data.size > 0){
                        page = page + 1
                    }else{
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }

                }, {
                    ErrorUtils.chuliError(it,this)
                    hideLoading()
                },{
                    hideLoading()
                })
        )
    }

    /**
     * Overriding this lets both the error and completion paths stop the refresh and load-more
     * animations.
     */
    override fun hideLoading() {
        super.hideLoading()
        smartRefreshLayout.finishLoadMore()
        smartRefreshLayout.finishRefresh()
    }
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        getData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Load-more requests the current page without resetting it.
        getData()
    }

    override fun getContentView(): Int {
        return R.layout.activity_search_business
    }
}
