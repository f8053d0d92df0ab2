/*
 * Callback from a bottom popup, passing the goods_space_id, the chosen quantity and the popup
 * itself for either action.
 */
package com.quaranix.giggling.listener

import com.lxj.xpopup.core.BottomPopupView

interface GoodsListener {
    fun onAddGoodsCarClick(goods_space_id: String, num: Int, dialog: BottomPopupView)
    fun onBuyClick(goods_space_id: String, num: Int, dialog: BottomPopupView)
}
