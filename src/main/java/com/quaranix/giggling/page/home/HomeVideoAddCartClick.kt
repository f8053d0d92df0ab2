/*
 * Opens the add-to-cart dialog for the product attached to a video item. The dialog is filled with
 * the item's title, prices, cover and product info, plus a HomeVideoGoodsListener that routes the
 * add-to-cart and buy choices back to the fragment.
 */
package com.quaranix.giggling.page.home

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.quaranix.giggling.dialog.AddGoodsCarDialog
import com.quaranix.giggling.entity.HomeVideoListEntity

/**
 * 加购物车点击
 */
class HomeVideoAddCartClick(
    private val host: BaseQuickAdapter<*, *>,
    private val item: HomeVideoListEntity.Data,
    private val fragment: HomeVideoFragment
) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        val dialog = AddGoodsCarDialog(
            host.context,
            item.title,
            item.good.old_price,
            item.good.now_price,
            item.cover_img,
            item.good.good_info,
            HomeVideoGoodsListener(fragment, item)
        )
        // isDestroyOnDismiss builds a fresh dialog on each click instead of reusing one, and
        // requireContext throws if the fragment is detached.
        XPopup.Builder(fragment.requireContext())
            .moveUpToKeyboard(false)
            .enableDrag(true)
            .isViewMode(true)
            .isDestroyOnDismiss(true)
            .asCustom(dialog)
            .show()
    }
}
