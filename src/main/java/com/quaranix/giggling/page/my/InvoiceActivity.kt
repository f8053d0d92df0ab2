/*
 * Shows a paged list of saved invoice titles and lets the user delete one or hand one back to the
 * caller. initView builds the adapter and asks for page 1. Pull-to-refresh and a RESULT_OK return
 * from AddInvoiceActivity reset the page to 1, while load-more fetches the current page. Page 1
 * results replace the list and later pages are appended. Choosing a row ends the activity with
 * RESULT_OK and that row in the "data" extra.
 */
package com.quaranix.giggling.page.my

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.entity.InvoiceEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_invoice.*
import org.jetbrains.anko.startActivityForResult

//发票抬头
class InvoiceActivity : BaseActivity(), OnRefreshLoadMoreListener {
    /**
     * Next page to request; it only advances after a non-empty response, so an empty page leaves
     * it unchanged and a later load-more asks for the same page again.
     */
    private var page = 1
    var type = ""

    override fun getContentView(): Int {

        return R.layout.activity_invoice
    }

    override fun initView() {
        // A missing extra yields the text "null" here, since toString is called on a nullable
        // String; the value is only forwarded to AddInvoiceActivity.
        type = intent.getStringExtra("type").toString()
        smartRefreshLayout.setOnRefreshLoadMoreListener(this)
        adapter = object : BaseQuickAdapter<InvoiceEntity.Data, BaseViewHolder>(R.layout.item_invoice) {
            override fun convert(holder: BaseViewHolder, item: InvoiceEntity.Data) {
                holder.setText(R.id.invoice_head_name, item.companyname)
                        .setText(R.id.address, item.company_addr)
                        .setText(R.id.phone, item.phone)
                        .setText(R.id.open_bank, item.bank)
                        .setText(R.id.bank_account, item.bank_num)
                        .setText(R.id.recognition_code, item.tax_num)
                holder.itemView.findViewById<Button>(R.id.add_delete).click {
                    HintDialog(object : HintDialog.BtnClickListener {
                        override fun okBtn(dialog: HintDialog) {
                            // layoutPosition is read when OK is tapped, and the row is removed at
                            // that position only after the server confirms the delete.
                            deleteData(item.id, holder.layoutPosition)
                            dialog.dismiss()
                        }
                    }, "温馨提示", "是否删除此条信息？", null).show(supportFragmentManager, "")
                }
                holder.itemView.findViewById<Button>(R.id.add_use).click {
                    val intent = Intent()
                    // The caller reads the chosen title from the "data" extra, which requires
                    // InvoiceEntity.Data to be Serializable.
                    intent.putExtra("data", item)
                    setResult(Activity.RESULT_OK, intent)// 设置返回值
                    finish()
                }
            }
        }
        adapter.setEmptyView(EmptyViewUtils.getEmptyView(this))

        recyclerview.adapter = adapter

        getData()
    }

    /**
     * Both indicators are closed because either gesture may have started the request; this runs
     * after a request completes and after it fails.
     */
    override fun hideLoading() {
        super.hideLoading()
        smartRefreshLayout.finishRefresh()
        smartRefreshLayout.finishLoadMore()
    }

    //加载发票列表
    fun getData() {
        showLoading(1)
        compositeDisposable.add(RetrofitClient.getInstance().api.my_invoice_list("asdaklsdfd",page)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // Example: on page 1 the list is replaced and, if items came back, page
                    // becomes 2, so the next load-more appends page 2's items.
                    if(page==1){
                        adapter.setList(it.data)
                    }else{
                        adapter.addData(it.data)
                    }
                    if(it.data.size>0){
                        page++
                    }else{
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }, {
                    ErrorUtils.chuliError(it,this)
                    hideLoading()
                }, {
                    hideLoading()
                }))
    }
    fun deleteData(id:String,postion: Int){
        showLoading(1)
        compositeDisposable.add(RetrofitClient.getInstance().api.delete_invoice("asdaklsdfd",id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    ToastUtil.showToast(this, it.msg)
                    adapter.removeAt(postion)
                }, {
                    ErrorUtils.chuliError(it,this)
                    hideLoading()
                }, {
                    hideLoading()
                }))
    }

    fun addPiao(view:View){
        // Request code 123 is checked in onActivityResult, which reloads from page 1 when the add
        // screen returns RESULT_OK.
        startActivityForResult<AddInvoiceActivity>(123,"type" to type)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page=1
        getData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==123&&resultCode== Activity.RESULT_OK){
            page=1
            getData()
        }
    }

    /**
     * Assigned in initView before the first getData call; the callbacks in getData and deleteData
     * use it, so they must not run earlier.
     */
    lateinit var adapter: BaseQuickAdapter<InvoiceEntity.Data, BaseViewHolder>
}
