/*
 * Bottom sheet that loads a label list from the API when created, shows it in a recycler where
 * tapping a row toggles that label, and on confirm hands the checked ids and titles to the popup's
 * callback. The checked flag lives on each data item, so rows keep their state when they are
 * rebound. The adapter is built before the request starts because the success handler writes into
 * it. compositeDisposable holds the request's subscription.
 */
package com.quaranix.giggling.dialog

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.VideLabelEntity
import com.quaranix.giggling.listener.VideoLabListener
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.item_video_label.view.*
import kotlinx.android.synthetic.main.layout_video_label.view.*

class VideoLabelPopup(context: Context) : BottomPopupView(context) {


    override fun getImplLayoutId(): Int {
        return R.layout.layout_video_label
    }

    override fun getMaxHeight(): Int {
        // The sheet is capped at half the screen height, so a 2000 px screen gives at most 1000
        // px.
        return (XPopupUtils.getScreenHeight(context) * .5f).toInt()
    }

    val compositeDisposable = CompositeDisposable()

    lateinit var adapter: BaseQuickAdapter<VideLabelEntity.Data, BaseViewHolder>

    override fun onCreate() {
        super.onCreate()

        adapter =
            object :
                BaseQuickAdapter<VideLabelEntity.Data, BaseViewHolder>(R.layout.item_video_label) {
                override fun convert(holder: BaseViewHolder, item: VideLabelEntity.Data) {

                    // Rebinding reads the state back from the item, so a recycled row shows its
                    // own item's selection.
                    holder.itemView.tv_title.isSelected = item.isCheck
                    holder.itemView.tv_title.text = item.`val`

                    holder.itemView.click(0L) {
                        holder.itemView.tv_title.isSelected = !item.isCheck
                        item.isCheck = !item.isCheck
                    }
                }
            }
        recycler.adapter = adapter;

        // This must run after the adapter is assigned, since the success handler calls setList on
        // it.
        getVideLabel()

        // Checked labels are joined in list order, so id and titles stay position-aligned. E.g.
        // ids 3 and 7 checked give ",3,7", then "3,7". With nothing checked, both are empty.
        ok_btn.click {
            var titles = ""
            var id = ""
            for (data in adapter.data) {
                if (data.isCheck) {
                    id += ","+data.id
                    titles += ","+data.`val`
                }
            }
            // drop the leading separator
            id = id.replaceFirst(",","")
            titles = titles.replaceFirst(",","")
            (popupInfo.xPopupCallback as VideoLabListener).submitOk(id, titles)
            dismiss()
        }

        delete.click {
            dismiss()
        }
    }

    fun getVideLabel() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.getVideLabel("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // The whole list is replaced, so any earlier selections are discarded.
                    adapter.setList(it.data)
                }, {
                    // Errors go to ErrorUtils with this popup's context, and completion does
                    // nothing.
                    ErrorUtils.chuliError(it, context)

                }, {

                })
        )
    }


}
