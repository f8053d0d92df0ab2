/*
 * Shows a paged, pull-to-refresh list of salespeople loaded from the server. The user can delete
 * one, change their commission percentage, open a detail screen, or go to an add screen. initView
 * builds the row adapter, attaches it to the RecyclerView and starts the first load. getData then
 * fetches the current page and either replaces or appends rows. Refresh, load-more and a
 * successful return from the add screen all go through getData and share the page counter from the
 * base class. Delete and edit change the affected row only after the server answers successfully.
 */
package com.quaranix.giggling.page.my

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseRefLoadActivity
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.dialog.TiChengBiLiePopup
import com.quaranix.giggling.entity.MySaleEntity
import com.quaranix.giggling.listener.YesOnClickListenerNew
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * The refresh and load-more callbacks and the page counter come from BaseRefLoadActivity;
 * setRefresh in initView connects the layout to those callbacks.
 */
class PersonInChargeListActivity : BaseRefLoadActivity() {
    /**
     * Assigned in initView before getData runs, so the network callbacks that touch it find it
     * set.
     */
    lateinit var adapter: BaseQuickAdapter<MySaleEntity.Data,BaseViewHolder>
    override fun initView() {
        setRefresh(findViewById<SmartRefreshLayout>(R.id.smart_refresh))

        adapter =
            object : BaseQuickAdapter<MySaleEntity.Data, BaseViewHolder>(R.layout.item_person_in_charge) {
                override fun convert(
                    holder: BaseViewHolder,
                    item: MySaleEntity.Data
                ) {
                    ImageUtils.loadClircleImage(
                        holder.itemView.findViewById<CircleImageView>(R.id.item_headIcon).context,
                        item.user_headerimg,
                        holder.itemView.findViewById(R.id.item_headIcon)
                    )
                    // For any status other than "2" or "1", the status text stays empty and the
                    // view's selected state is not touched.
                    var str=""
                    // Status "2" marks the status view selected and shows the paid label; "1"
                    // clears the selection and shows the unpaid label.
                    if (item.status=="2"){
                        holder.itemView.findViewById<TextView>(R.id.status).isSelected=true
                        str="已支付"
                    }else if (item.status=="1"){
                        holder.itemView.findViewById<TextView>(R.id.status).isSelected=false
                        str="未支付"
                    }
                    // Commission and expiry are shown with fixed prefixes, e.g. ti_chen "10"
                    // displays with "10%" after the prefix.
                    holder.setText(R.id.item_name, item.user_name)
                        .setText(R.id.bilie_text, "提成比列:${item.ti_chen}%")
                        .setText(R.id.item_time, "过期时间:${item.exceed_time}")
                        .setText(R.id.status, str)

                    // Delete first asks for confirmation through HintDialog; only its ok button
                    // sends the request.
                    holder.itemView.findViewById<Button>(R.id.item_btn).click {
                        var dialog = HintDialog(object:HintDialog.BtnClickListener{
                            override fun okBtn(dialog: HintDialog) {
                                // This row's salesperson is removed once the server replies,
                                // wherever the row is by then.
                                delete_sale(item.user_id,item)
                                dialog.dismiss()
                            }
                        },"温馨提示","是否删除销售员？",null)
                        dialog.show(supportFragmentManager,"")

                    }
                    holder.itemView.findViewById<Button>(R.id.item_btn_2).click {
                        // The text entered in the popup is passed on as the new percentage exactly
                        // as given.
                        var popup=TiChengBiLiePopup(this@PersonInChargeListActivity,object:
                            YesOnClickListenerNew {
                            override fun onYesClick(text: String?) {
                                // Same as the delete: this row's salesperson is patched in place
                                // on success.
                                edit_sale_tichen(item.user_id,text.toString(),item)
                            }

                        })
                        XPopup.Builder(this@PersonInChargeListActivity)
                            .asCustom(popup).show()
                    }
                    // Tapping the row outside the two buttons opens AgencyAuditActivity for this
                    // row's user_id.
                    holder.itemView.click {
                        startActivity<AgencyAuditActivity>("user_id" to item.user_id)
                    }
                }
            }
        adapter.setEmptyView(EmptyViewUtils.getEmptyView(this))
        (findViewById<RecyclerView>(R.id.recycler).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        // First load; it runs after the adapter is attached to the RecyclerView, so the result has
        // somewhere to go.
        getData()
        initClick()
    }

    private fun initClick() {
        findViewById<TextView>(R.id.button).click {
            // Request code 123 is not checked in onActivityResult; any RESULT_OK result triggers a
            // reload.
            startActivityForResult<AddPersoinListActivity>(123)
        }
    }

    //修改提成比列
    fun edit_sale_tichen(id:String,bilie:String,item: MySaleEntity.Data){
        compositeDisposable.add(
            RetrofitClient.getInstance().api.edit_sale_tichen("asdaklsdfd",id,bilie)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // The row's own object is changed, so the full redraw picks up the new value
                    // without refetching.
                    item.ti_chen=bilie
                    adapter.notifyDataSetChanged()
                    ToastUtil.showToast(this@PersonInChargeListActivity, it.msg)
                },
                    {
                        ErrorUtils.chuliError(it, this@PersonInChargeListActivity)
                        hideLoading()
                    },
                    { hideLoading() })
        )
    }

    //删除销售员
    fun delete_sale(id:String,item: MySaleEntity.Data){
        compositeDisposable.add(
            RetrofitClient.getInstance().api.delete_sale("asdaklsdfd",id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                   // Removal is by object rather than position, so the right row goes even if
                   // positions shifted after the dialog opened.
                   adapter.remove(item)
                },
                    {
                        ErrorUtils.chuliError(it, this@PersonInChargeListActivity)
                        hideLoading()
                    },
                    { hideLoading() })
        )
    }


    fun getData(){
        // The loading indicator is hidden again on either completion or error.
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.my_sale("asdaklsdfd",page)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // Page 1 replaces the whole list (first load, refresh, return from the add
                    // screen); later pages append to it.
                    if(page==1){
                        adapter.setList(it.data.data)
                    }else{
                        adapter.addData(it.data.data)
                    }
                    // The counter advances only on a non-empty batch. Example: page 1 has rows, so
                    // page becomes 2; page 2 has rows, so it becomes 3. Page 3 is empty, so page
                    // stays 3 and the refresh layout is told there is no more data.
                    if (it.data.data.size>0){
                        page++
                    }else{
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMoreWithNoMoreData()
                    }
                },
                    {
                        ErrorUtils.chuliError(it, this@PersonInChargeListActivity)
                        hideLoading()
                    },
                    { hideLoading() })
        )
    }

    override fun getContentView(): Int {
        return R.layout.activity_person_in_charge_list
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resets to the first page so getData replaces the list rather than appending to it.
        page=1
        getData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any successful return, such as after adding salespeople, reloads from page 1 so new
        // entries appear.
        if (resultCode==Activity.RESULT_OK){
            page=1
            getData()
        }
    }
}
