/*
 * Shows a merchant's goods in a paged, pull-to-refresh list that can be sorted four ways and lets
 * each item's shelf status be toggled. initView builds the adapter and loads the first page; the
 * sort buttons, refresh and load-more all go through getData. getData relies on the shared page
 * counter and order_by: page 1 replaces the list, later pages are appended. edit_good_status sends
 * the current status to the server and, once it succeeds, flips the local item and redraws.
 */
package com.quaranix.giggling.page.my

import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseRefLoadActivity
import com.quaranix.giggling.entity.GoodsListEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.activity_merchant_goods.*
import org.jetbrains.anko.startActivity

/**
 * 商家商品管理
 * */
class MerchantGoodsActivity : BaseRefLoadActivity() {
    override fun getContentView(): Int = R.layout.activity_merchant_goods
    override fun initView() {
        // Selects rb1 so the highlighted button matches the default order_by of "1" before the
        // first load.
        initBotton(findViewById(R.id.rb1))
        setRefresh(findViewById(R.id.smart_refresh))
        adapter = object :
            BaseQuickAdapter<GoodsListEntity.Data, BaseViewHolder>(R.layout.item_goods) {
            override fun convert(holder: BaseViewHolder, item: GoodsListEntity.Data) {
                val car_img_iv: ImageView = holder.getView(R.id.car_img_iv)
                ImageUtils.loadImage(this@MerchantGoodsActivity, item.cover_img, car_img_iv)
                // Status "1" gets one button label and any other status gets the other.
                val upDown = if (item.status == "1") "下架" else "上架"
                holder.setText(R.id.item_name, item.title)
                    .setText(R.id.item_upDown, upDown)
                    .setText(R.id.item_price, "￥" + item.now_price)
                    .setText(R.id.item_inventory, "库存：" + item.stock)
                    .setText(R.id.item_payNumber, item.sales + "人付款")
                holder.itemView.findViewById<TextView>(R.id.kun_btn).click {
                }
                holder.itemView.findViewById<TextView>(R.id.shang_btn).click {
                    // The tapped item itself is changed once the server replies, wherever its row
                    // is by then.
                    edit_good_status(item.status, item.id, item)
                }
                holder.itemView.findViewById<TextView>(R.id.bianji_btn).click {
                    this@MerchantGoodsActivity.startActivity<EditeActivity>("goods_id" to item.id)
                }
            }
        }
        adapter.setEmptyView(EmptyViewUtils.getEmptyView(this))
        (recycler.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler.adapter = adapter
        getData()
        initClick()
    }

    /**
     * Assigned in initView before getData runs, since the reply handler writes into it.
     */
    lateinit var adapter: BaseQuickAdapter<GoodsListEntity.Data, BaseViewHolder>

    /**
     * Each sort button does nothing when it is already selected. Otherwise it resets the page to
     * 1, so the reply replaces the list rather than appending to it.
     */
    private fun initClick() {
        rb1.click {
            if (!rb1.isSelected) {
                setPage(1)
                order_by = "1"
                initBotton(rb1)
                getData()
            }
        }
        rb2.click {
            if (!rb2.isSelected) {
                setPage(1)
                order_by = "2"
                initBotton(rb2)
                getData()
            }
        }
        rb3.click {
            if (!rb3.isSelected) {
                setPage(1)
                order_by = "3"
                initBotton(rb3)
                getData()
            }
        }
        rb4.click {
            if (!rb4.isSelected) {
                setPage(1)
                order_by = "4"
                initBotton(rb4)
                getData()
            }
        }
    }

    /**
     * The server is sent the status as it was before the tap. The local change happens only in the
     * success callback.
     */
    fun edit_good_status(goods_status: String, goods_id: String, item: GoodsListEntity.Data) {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.edit_good_status(
                "asdaklsdfd",
                goods_status,
                goods_id
            )
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    ToastUtil.showToast(this, it.msg)
                    // This maps "1" to "2" and "2" to "1". Any other value is left unchanged, but
                    // the list is still redrawn.
                    if (goods_status == "1") {
                        item.status = "2"
                    } else if (goods_status == "2") {
                        item.status = "1"
                    }
                    adapter.notifyDataSetChanged()
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    /**
     * The sort key sent with every list request. It is only changed by the sort buttons.
     */
    var order_by = "1"
    fun getData() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.goods_list(
                "asdaklsdfd",
                order_by,
                getPage()
            )
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // A reply for page 1 replaces the list, which covers the first load, refresh
                    // and a sort change. A reply for any later page is appended.
                    if (getPage() == 1) {
                        adapter.setList(it.data.data)
                    } else {
                        adapter.addData(it.data.data)
                    }
                    // The page number only advances on a non-empty reply. For example, if page 1
                    // returns 10 items, the next load asks for page 2. If page 2 returns none,
                    // load-more is closed and the counter stays at 2.
                    if (it.data.data.size > 0) {
                        setPage(getPage() + 1)
                    } else {
                        smart_refresh.finishLoadMoreWithNoMoreData()
                    }
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    /**
     * Resetting the page to 1 makes the reply replace the current list.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        setPage(1)
        getData()
    }

    /**
     * This uses the page number that the previous successful reply already advanced.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        getData()
    }

    /**
     * All four buttons are cleared first, so exactly one stays selected. That selection is what
     * the click handlers check.
     */
    private fun initBotton(rb: RadioButton) {
        rb1.isSelected = false
        rb2.isSelected = false
        rb3.isSelected = false
        rb4.isSelected = false
        rb.isSelected = true
    }
}
