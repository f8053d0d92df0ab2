/*
 * Shows the spec rows of the goods editor, each with name, price and stock fields. Edits are
 * written straight back into the row's GoodsSpace, so the adapter's data is the live state that
 * EditeActivity.getGuiGeData checks and serializes on submit.
 */
package com.quaranix.giggling.page.my

import android.text.Editable
import android.widget.EditText
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.EditGoodsEntity.GoodsSpace
import com.quaranix.giggling.utils.EditextUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click

/**
 * Holds the activity only to show its message when a delete is refused.
 */
class GuigeAdapter(private val activity: EditeActivity) :
    BaseQuickAdapter<GoodsSpace, BaseViewHolder>(R.layout.item_goods_guige) {

    override fun convert(holder: BaseViewHolder, item: GoodsSpace) {
        holder.itemView.findViewById<EditText>(R.id.tv_gui_name).setText(item.descript)
        holder.itemView.findViewById<EditText>(R.id.tv_price).setText(item.price)
        holder.itemView.findViewById<EditText>(R.id.tv_kuchun).setText(item.stock)
        val tv_gui_name = holder.itemView.findViewById<EditText>(R.id.tv_gui_name)
        // Each listener copies the field's text into the bound item, so convert restores typed
        // values when a row is bound again.
        EditextUtils.editextTwo(tv_gui_name, object : EditextUtils.MyEditextCengeListener {
            override fun afterEditextChenger(s: Editable?) {
                if (s != null) {
                    item.descript = s.toString()
                }
            }

        })
        val tv_price = holder.itemView.findViewById<EditText>(R.id.tv_price)
        EditextUtils.editextTwo(tv_price, object : EditextUtils.MyEditextCengeListener {
            override fun afterEditextChenger(s: Editable?) {
                if (s != null) {
                    item.price = s.toString()
                }
            }

        })
        val tv_kuchun = holder.itemView.findViewById<EditText>(R.id.tv_kuchun)
        EditextUtils.editextTwo(tv_kuchun, object : EditextUtils.MyEditextCengeListener {
            override fun afterEditextChenger(s: Editable?) {
                if (s != null) {
                    item.stock = s.toString()
                }
            }

        })
        // Deleting is refused while fewer than two rows exist, so this button never removes the
        // last row. Otherwise the row at its current layout position is removed.
        holder.itemView.findViewById<ImageView>(R.id.delete_btn).click {
            if (data.size < 2) {
                ToastUtil.showToast(activity, "最少保留一个规格")
            } else {
                removeAt(holder.layoutPosition)
            }
        }
    }


}
