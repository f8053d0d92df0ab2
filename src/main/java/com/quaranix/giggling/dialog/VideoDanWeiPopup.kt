/*
 * Bottom sheet that loads a list of units from the network and lets the user pick one. onCreate
 * installs a single-select adapter, starts getDanWei and wires the buttons. The selection lives in
 * each item's isCheck flag, which the row clicks write and the confirm button reads. Confirm hands
 * the first checked unit's id and name to the popup's VideoLabListener callback, then dismisses
 * the popup.
 */
package com.quaranix.giggling.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.VideDanWeiEntity
import com.quaranix.giggling.listener.VideoLabListener
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import io.reactivex.disposables.CompositeDisposable

class VideoDanWeiPopup(context: Context) : BottomPopupView(context) {

    lateinit var adapter: BaseQuickAdapter<VideDanWeiEntity.Data, BaseViewHolder>

    /**
     * Holds the subscription of the unit request started in getDanWei.
     */
    val compositeDisposable = CompositeDisposable()
    override fun onCreate() {
        super.onCreate()
        adapter = object : BaseQuickAdapter<VideDanWeiEntity.Data, BaseViewHolder>(
            R.layout.item_video_label
        ) {
            override fun convert(holder: BaseViewHolder, item: VideDanWeiEntity.Data) {
                holder.itemView.findViewById<TextView>(R.id.tv_title).isSelected=item.isCheck
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.name
                holder.itemView.click(0L) {
                    // Tapping an unchecked row clears every flag and then checks that row. Tapping
                    // the checked row leaves it checked, so at most one unit is selected and it
                    // cannot be deselected.
                    if (!item.isCheck){
                        for (entry in data) {
                            entry.isCheck=false
                        }
                        item.isCheck=true
                    }
                    // Redraws all rows so the previous selection's highlight is cleared as well.
                    notifyDataSetChanged()
                }
            }
        }
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.adapter = adapter

        getDanWei()

        findViewById<TextView>(R.id.ok_btn).click{
            // The popup's callback must implement VideoLabListener or the cast below throws. With
            // no row checked, id and name are submitted as empty strings.
            var id=""
            var name=""
            for (data in adapter.data) {
                if (data.isCheck){
                    id=data.id
                    name=data.name
                    break
                }
            }
            (popupInfo.xPopupCallback as VideoLabListener).submitOk(id,name)
            dismiss()
        }

        findViewById<ImageView>(R.id.delete).click {
            dismiss()
        }
    }


    /**
     * 获取单位
     * */
    fun getDanWei() {
        // The response is delivered through Obs_io_main, and setList replaces the adapter's data.
        // Errors go to ErrorUtils, and completion does nothing.
        compositeDisposable.add(
            RetrofitClient.getInstance().api.get_good_unit("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                .subscribe(
                    {
                        adapter.setList(it.data)
                    }, {
                        ErrorUtils.chuliError(it, context)
                    }, {

                    }
                )
        )
    }

    /**
     * Limits the sheet to half the screen height.
     */
    override fun getMaxHeight(): Int {
        return (XPopupUtils.getScreenHeight(context) * .5f).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_video_label
    }
}
