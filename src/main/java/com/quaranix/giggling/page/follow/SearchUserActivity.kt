/*
 * Searches users by a typed keyword and lists them, each row with a follow toggle. A search-button
 * tap, a pull-to-refresh or a REFRESH_SEARCH event from RxBus resets page to 1 and calls getData.
 * getData fetches results for the trimmed keyword, then either replaces the list or appends to it.
 * Each row's button calls follow, which on success flips the item's follow flag between "1" and
 * "2" and relabels the button. The RxBus subscription made in initView is removed in onDestroy.
 */
package com.quaranix.giggling.page.follow

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.blankj.rxbus.RxBus
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseRefLoadActivity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.entity.GSearchUserEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.my.OtherMyActivity
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.startActivity

class SearchUserActivity:BaseRefLoadActivity() {
    override fun getContentView(): Int = R.layout.activity_search_user
    lateinit var adapter :BaseQuickAdapter<GSearchUserEntity.Data,BaseViewHolder>
    override fun initView(){
        // Top padding equal to the status bar height keeps the search bar below the status bar.
        findViewById<LinearLayout>(R.id.search_layout).setPadding(0,getStatusBarHeight(),0,0)
       var  smartRefreshLayout=findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
       setRefresh(smartRefreshLayout)
        // With load-more off, only pull-to-refresh, the search button and the bus event start a
        // fetch.
        getSmartRefreshLayout().setEnableLoadMore(false)
        adapter=object:BaseQuickAdapter<GSearchUserEntity.Data,BaseViewHolder>(R.layout.item_add_persoin){
            override fun convert(holder: BaseViewHolder, item: GSearchUserEntity.Data) {
                var item_head = holder.getView<CircleImageView>(R.id.item_head)
                ImageUtils.loadClircleImage(this@SearchUserActivity, item.user_headerimg, item_head,
                    RequestOptions().error(R.mipmap.ic_head)
                )

                holder.setText(R.id.item_name,item.user_name)
                // A follow value of "1" means already followed, so the button offers unfollow; any
                // other value shows the follow label.
                if (item.follow=="1"){
                    holder.itemView.findViewById<Button>(R.id.item_btn).text="取消关注"
                }else{
                    holder.itemView.findViewById<Button>(R.id.item_btn).text="+关注"
                }
                // The listener is set again on every bind, so it captures the holder and item
                // currently shown in this row.
                holder.itemView.findViewById<Button>(R.id.item_btn).click {
                    follow(item.id,holder,item)
                }

                holder.itemView.click {
                    // Opens the profile screen, passing this user's id under "member_user_id".
                    startActivity<OtherMyActivity>("member_user_id" to item.id)
                }
            }

        }
        findViewById<RecyclerView>(R.id.recycler).adapter=adapter

        findViewById<Button>(R.id.search_btn_search).click {
            // A new search restarts at the first page, so its results replace the old list.
            page=1
            getData()
        }
        initRxBus()
    }

    private fun initRxBus(){
        RxBus.getDefault().subscribe(
            this,//订阅者
            Global.REFRESH_SEARCH, //事件ID，只有当此ID事件触发的时候才会进入回调
            object : RxBus.Callback<String>() {//事件回调
                override fun onEvent(t: String) {
                        page=1
                        getData()

                }
            })
    }

    //关注人
    fun follow(fllow_user_id:String,holder: BaseViewHolder,item:GSearchUserEntity.Data) {
            // The flag and label change only in the success callback; a failed request is reported
            // through ErrorUtils and leaves the row as it was.
            compositeDisposable.add(RetrofitClient.getInstance().api.follow_user("asdaklsdfd",fllow_user_id)
                .compose(RxScheduler.Obs_io_main()).subscribe({
                   ToastUtil.showToast(this,it.msg)
                // Example: an item with follow "1" becomes "2" and its button reads "+关注".
                if (item.follow=="1"){
                    item.follow="2"
                    holder.itemView.findViewById<Button>(R.id.item_btn).text="+关注"
                }else{
                    item.follow="1"
                    holder.itemView.findViewById<Button>(R.id.item_btn).text="取消关注"
                }

                },{ErrorUtils.chuliError(it,this);hideLoading()},{hideLoading()}))
    }

    fun getData() {
        // The loading indicator is hidden in the error callback and the completion callback.
        showLoading(1)
        compositeDisposable.add(RetrofitClient.getInstance().api.fsearch_user("asdaklsdfd",findViewById<EditText>(R.id.search_keywords).text.trim().toString(),page)
            .compose(RxScheduler.Obs_io_main()).subscribe({
                // Page 1 replaces the list and shows the empty view when no rows came back; later
                // pages append to the list.
                if (page==1){
                    adapter.setList(it.data)
                    if (it.data.size<=0)adapter.setEmptyView(EmptyViewUtils.getEmptyView(this))
                }else
                    adapter.addData(it.data)


                // Page advances only when rows arrive: page 1 returning 10 rows moves to 2, and an
                // empty result marks no more data.
                if (it.data.size>0)page++
                else
                    getSmartRefreshLayout().finishLoadMoreWithNoMoreData()

            },{ErrorUtils.chuliError(it,this);hideLoading()},{hideLoading()}))
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page=1
        getData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Unlike refresh, this keeps the current page, so it asks for the page after the last one
        // that returned rows.
        getData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops REFRESH_SEARCH events from calling getData on a destroyed activity.
        RxBus.getDefault().unregister(this);
    }
}
