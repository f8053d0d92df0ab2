/*
 * Shows a pull-to-refresh list of HeiEntity.Data rows fetched from the my_block API call. initView
 * builds the row adapter, wires the refresh layout and starts the first fetch, and each
 * pull-to-refresh reruns getData, which replaces the whole list on success. Load-more is switched
 * off, so there is no paging. The overridden hideLoading also ends the refresh animation, so
 * however a request ends, the loading state and the spinner are cleared together.
 */
package com.quaranix.giggling.page.my

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bumptech.glide.request.RequestOptions
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.entity.HeiEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import de.hdodenhof.circleimageview.CircleImageView
import android.widget.TextView

class HeiActivity : BaseActivity(), OnRefreshListener {

    /**
     * Created in initView before the first getData call; touching it earlier throws because it is
     * lateinit.
     */
    lateinit var adapter: BaseQuickAdapter<HeiEntity.Data, BaseViewHolder>

    override fun getContentView(): Int {
        return R.layout.activity_hei
    }

    override fun initView() {
        adapter = object : BaseQuickAdapter<HeiEntity.Data, BaseViewHolder>(R.layout.layout_hei) {
            override fun convert(
                holder: BaseViewHolder,
                item: HeiEntity.Data
            ) {
                // A row whose header image fails to load shows ic_head instead.
                val options = RequestOptions().error(R.mipmap.ic_head)
                ImageUtils.loadClircleImage(
                    holder.getView<CircleImageView>(R.id.iv_img).context,
                    item.user_headerimg,
                    holder.getView<CircleImageView>(R.id.iv_img),
                    options
                )
                holder.setText(R.id.name, item.user_name)
                    .setText(R.id.time, item.create_time)
                holder.getView<TextView>(R.id.casoue_hei).click {

                }
            }

        }

        adapter.setEmptyView(EmptyViewUtils.getEmptyView(this))
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
        getData()
    }

    override fun hideLoading() {
        super.hideLoading()
        // Without this, a pull-to-refresh would keep spinning after its request ended.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        getData()
    }

    fun getData() {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.my_block("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main()).subscribe(
                    {
                        // setList replaces the current rows, so repeated refreshes never stack
                        // duplicates, and an empty result brings up the empty view set in
                        // initView.
                        adapter.setList(it.data)
                    }, {
                        // In RxJava the complete callback does not run after an error, so
                        // hideLoading is called here too, and each request ends with exactly one
                        // hideLoading.
                        ErrorUtils.chuliError(it, this)
                        hideLoading()
                    }
                ) {
                    hideLoading()
                }
        )
    }
}
