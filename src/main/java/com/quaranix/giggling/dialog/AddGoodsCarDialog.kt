/*
 * Fills a bottom popup with the product image, title and prices, then builds one selectable tag
 * per entry of goodsNorms in the flow layout. The selected entry's id is kept in goods_space_id
 * and the quantity in num. The buy and add-to-cart buttons pass both values to goodsListener
 * together with the dialog. While goods_space_id is empty, both buttons show a toast instead.
 */
package com.quaranix.giggling.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.entity.GoodInfo
import com.quaranix.giggling.listener.GoodsListener
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.MyUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.FlowLayout

/**
 * Bottom popup for picking one option from goodsNorms and a quantity, then reporting the
 * option id and count to goodsListener.
 */
class AddGoodsCarDialog(
    context: Context, private val title: String, private val priceOld: String,
    private val price: String, private val img: String, private val goodsNorms: ArrayList<GoodInfo>,
    private val goodsListener: GoodsListener
) :
    BottomPopupView(context) {
    /**
     * Quantity shown in dialog_num; starts at 1 and the minus button never takes it below 1.
     */
    private var num = 1
    /**
     * Empty until an entry is preselected or tapped; both buttons check for empty before calling
     * goodsListener.
     */
    private var goods_space_id = ""

    override fun onCreate() {
        super.onCreate()

        setOnClick()
        ImageUtils.loadImage(context, img, findViewById<ImageView>(R.id.dialog_img))
        findViewById<TextView>(R.id.dialog_title).text = title
        findViewById<TextView>(R.id.dialog_price).text = "￥" + price
        findViewById<TextView>(R.id.dialog_price_old).text = "￥" + priceOld

        // Strikes through the old price; ANTI_ALIAS_FLAG is set too because setFlags replaces the
        // whole flag set.
        findViewById<TextView>(R.id.dialog_price_old).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
        // If several entries arrive with ischeck true, the last one wins for both goods_space_id
        // and the shown price.
        for(info  in goodsNorms){
            if (info.ischeck){
                goods_space_id = info.id
                findViewById<TextView>(R.id.dialog_price).text = ( "￥" + (info.price.toDouble() + price.toDouble()))
            }
        }

        setGuiGe(goodsNorms)
    }

    fun setOnClick() {
        click(findViewById<Button>(R.id.dialog_btnBuy)){
            if (goods_space_id == ""){
                ToastUtil.showToast(context, "商品规格不存在")
            }else  goodsListener.onBuyClick( goods_space_id, num, this@AddGoodsCarDialog)
        }
        click(findViewById<Button>(R.id.dialog_btnAddCar)){
            if (goods_space_id == ""){
                ToastUtil.showToast(context, "商品规格不存在")
            }else
            goodsListener.onAddGoodsCarClick( goods_space_id, num, this@AddGoodsCarDialog)
        }
        // Each tap raises the quantity by one, with no upper limit here.
        click(findViewById<TextView>(R.id.dialog_add),0){
            num++
            findViewById<TextView>(R.id.dialog_num).text = num.toString() + ""
        }
        click(findViewById<TextView>(R.id.dialog_delete),0){
            if (num > 1) {
                num--
                findViewById<TextView>(R.id.dialog_num).text = num.toString() + ""
            }
        }


    }
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_add_goods_car
    }
    /**
     * Caps the popup at half the screen height, e.g. 960 px on a 1920 px screen.
     */
    override fun getMaxHeight(): Int {
        return (XPopupUtils.getScreenHeight(context) * .5f).toInt()
    }

    /**
     * Rebuilds the tags from scratch in list order, so child index i matches goodsNorms[i], which
     * the click handler relies on when it clears every entry.
     */
    @SuppressLint("ResourceAsColor", "PrivateResource")
    fun setGuiGe(goodsNorms: ArrayList<GoodInfo>) {
        findViewById<FlowLayout>(R.id.flowLayout).removeAllViews()
        for (info in goodsNorms) {
            val view = TextView(context)
            view.text = info.descript
            view.textSize = 12f
            val params = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Only the top margin is converted from 9 dp; the right margin and the padding below
            // are raw pixels.
            params.setMargins(0, MyUtils.dip2px(context, 9f), 24, 0)
            view.layoutParams = params
            view.setBackgroundResource(R.drawable.selector_specifications)
            view.setPadding(55, 15, 55, 15)
            view.gravity = Gravity.CENTER
            if (info.ischeck) {
                view.setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                view.setTextColor(ContextCompat.getColor(context, R.color.gray_66))
            }
            // The selected state drives selector_specifications, so the tag background follows
            // ischeck.
            view.isSelected = info.ischeck

            view.setOnClickListener {
                // Tapping the tag that is already selected does nothing; otherwise all tags and
                // entries are cleared first, so exactly one stays selected.
                if (!view.isSelected) {
                    val childCount: Int = findViewById<FlowLayout>(R.id.flowLayout).getChildCount()
                    if (childCount > 0) {
                        // 循环重置所有item的状态
                        var i = 0
                        while (i < childCount) {
                            findViewById<FlowLayout>(R.id.flowLayout).getChildAt(
                                i
                            ).setSelected(false)
                            val chooseFlTv =
                                findViewById<FlowLayout>(R.id.flowLayout).getChildAt(i) as TextView
                            chooseFlTv.setTextColor(
                                ContextCompat.getColor(context, R.color.gray_66)
                            )
                            // Clears the model flag too, keeping goodsNorms in step with the
                            // views.
                            goodsNorms[i].ischeck = false
                            i++
                        }
                    }
                    // view是点击选中的，所以直接操作即可
                    view.setSelected(true)
                    info.ischeck = true
                    view.setTextColor(ContextCompat.getColor(context, R.color.white))
                    goods_space_id =  info.id
                    findViewById<TextView>(R.id.dialog_price).text = "￥" + (info.price.toDouble() + price.toDouble())
                }
            }
            findViewById<FlowLayout>(R.id.flowLayout).addView(view)
        }
    }
}
