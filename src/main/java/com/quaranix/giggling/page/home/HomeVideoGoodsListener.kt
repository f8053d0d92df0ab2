/*
 * Receives the add-to-cart dialog's choices for one video's product. Adding calls the fragment's
 * cart_add with the quantity as a string, the video id, spec id, product id, dialog and product
 * info. Buying opens ConfirmOrderActivity.openLiJi for the same product and quantity.
 */
package com.quaranix.giggling.page.home

import com.lxj.xpopup.core.BottomPopupView
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.listener.GoodsListener

/**
 * 加购 / 立即购买
 */
class HomeVideoGoodsListener(
    private val homeFragment: HomeVideoFragment,
    private val item: HomeVideoListEntity.Data
) : GoodsListener {
    override fun onAddGoodsCarClick(goods_space_id: String, num: Int, dialog: BottomPopupView) {
        homeFragment.cart_add(num.toString(), item.id, goods_space_id, item.good.id, dialog, item.good.good_info)
    }

    override fun onBuyClick(goods_space_id: String, num: Int, dialog: BottomPopupView) {
        ConfirmOrderActivity.openLiJi("1", item.good.id, num.toString(), goods_space_id, item.id, homeFragment.requireContext())
    }
}
