/*
 * Shows the user's shopping cart in a list, lets them change each row's quantity and select rows,
 * and keeps a running total and a selected count for checkout or deletion. initView builds the row
 * adapter, wires the screen's buttons through initClick, and then loads the cart with getCarData.
 * Row taps and the select-all box update shared state: totalPrice, ischecked, and the two id lists
 * gid and ids. The delete and checkout buttons read that state. Each server call is added to
 * compositeDisposable and updates the screen on the main scheduler, and a successful delete clears
 * the selection and reloads the list.
 */
package com.quaranix.giggling.page.home

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.entity.CarGoodslEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.quaranix.giggling.view.MyTitleBar

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * 商品购物车
 */
class GoodsCarActivity : BaseActivity() {
    private var flag = 0
    /**
     * Number of selected rows, shown on the checkout button as "去结算(n)".
     */
    var ischecked = 0
    /**
     * Sum of the selected rows' prices, kept to two decimals by two() after every change.
     */
    var totalPrice = 0.00
    /**
     * Goods ids of the selected rows; its size is compared with the row count to decide the
     * select-all box.
     */
    var gid = ArrayList<String>()
    /**
     * Cart row ids of the selected rows, kept in step with gid; the delete and checkout buttons
     * join these into the request.
     */
    var ids = ArrayList<String>()
    /**
     * Assigned in initView; getCarData and the click handlers use it, so they must not run before
     * initView.
     */
    lateinit var adapter: BaseQuickAdapter<CarGoodslEntity.Data, BaseViewHolder>


    override fun getContentView(): Int {
        return R.layout.activity_goods_car
    }

    /**
     * getCarData is called last because its success callback calls adapter.setList, which needs
     * the adapter to exist.
     */
    override fun initView() {
        // The title's right text doubles as a mode switch: isSelected false is the normal mode and
        // true is management mode (see initClick).
        findViewById<MyTitleBar>(R.id.titleBar).findViewById<TextView>(R.id.rightTitle).text = "管理"
        findViewById<MyTitleBar>(R.id.titleBar).findViewById<TextView>(R.id.rightTitle).isSelected = false
        initClick()
        adapter = object :
            BaseQuickAdapter<CarGoodslEntity.Data, BaseViewHolder>(R.layout.item_goods_car) {

            override fun convert(holder: BaseViewHolder, item: CarGoodslEntity.Data) {
                ImageUtils.loadImage(
                    this@GoodsCarActivity, item.cover_img,
                    holder.itemView.findViewById<ImageView>(R.id.item_img)
                )
                // The box is rebound from item.isChecked on every bind, so a recycled row never
                // keeps another item's tick.
                holder.itemView.findViewById<CheckBox>(R.id.item_checked).isChecked = item.isChecked
                holder.itemView.findViewById<TextView>(R.id.item_title).text = item.title
                holder.itemView.findViewById<TextView>(R.id.item_kuCun).text =
                    "库存：" + item.stock
                holder.itemView.findViewById<TextView>(R.id.item_num).text =
                    item.num
                holder.setText(R.id.item_money, "￥ " + item.all_price) // 设置列表商品单项总价
                //商品+
                holder.itemView.findViewById<TextView>(R.id.item_add).click(0L) {
                    // num and stock arrive as strings and are parsed on each tap; the count may
                    // rise only while it is below stock, e.g. num 4 with stock 5 allows one more.
                    if (item.num.toInt() < item.stock.toInt()) {
                        item.num = (item.num.toInt() + 1).toString()
                        //改变数量并刷新总价
                        cart_num(item.id,"1",holder, item)
                        //单行总价 更新
                        if (item.isChecked) {
                            // Only a selected row changes the total here, and it grows by that
                            // row's all_price once.
                            totalPrice += two(item.all_price.toDouble())
                        }
                        totalPrice = two(totalPrice)
                        findViewById<TextView>(R.id.GoodsCar_TotalPrice).text =
                            "总计：" + totalPrice
                    } else {
                        ToastUtil.showToast(this@GoodsCarActivity, "库存不足")
                    }
                }
                //商品-
                holder.itemView.findViewById<TextView>(R.id.item_delete).click(0L) {
                    // The count never goes below 1, e.g. num 1 shows the toast instead.
                    if (item.num.toInt() >= 2) {
                        item.num = (item.num.toInt() - 1).toString()
                        //改变数量刷新总价
                        cart_num(item.id,"2",holder, item)
                        if (item.isChecked) {
                            totalPrice -= two(item.all_price.toDouble())
                        }
                        totalPrice = two(totalPrice)
                        findViewById<TextView>(R.id.GoodsCar_TotalPrice).text =
                            "总计：" + totalPrice
                    } else {
                        ToastUtil.showToast(this@GoodsCarActivity, "最少一个商品")
                    }
                }
                //点击选中计算
                holder.itemView.findViewById<CheckBox>(R.id.item_checked).click {
                    // The model flag is flipped first, and the full redraw then shows the box from
                    // that flag.
                    item.isChecked = !item.isChecked
                    notifyDataSetChanged()
                    // Selecting adds all_price × num, e.g. 12.5 × 3 adds 37.5; deselecting
                    // subtracts the same product, and the ids are removed by their first match in
                    // each list.
                    if (item.isChecked) {
                        //统计总价 价格相加
                        totalPrice += two(item.all_price.toDouble() * item.num.toInt())
                        //统计用ID
                        gid.add(item.goods_id.toString())
                        ids.add(item.id.toString())
                        //统计总数
                        ischecked += 1
                    } else {
                        //统计总价 价格相减
                        totalPrice -= two(item.all_price.toDouble() * item.num.toInt())
                        //统计用ID
                        gid.remove(item.goods_id.toString())
                        ids.remove(item.id.toString())
                        //统计总数
                        ischecked -= 1
                    }
                    //当选中数量 跟 所有数组相等时
                    if (gid.size == adapter.data.size) {
                        // The select-all box follows whether every row is selected, e.g. 3
                        // selected of 3 rows ticks it; it is only set when its state differs.
                        if (!findViewById<CheckBox>(R.id.GoodsCar_CheckedAll).isChecked) {
                            findViewById<CheckBox>(R.id.GoodsCar_CheckedAll).isChecked = true
                        }
                    } else {
                        if (findViewById<CheckBox>(R.id.GoodsCar_CheckedAll).isChecked) {
                            findViewById<CheckBox>(R.id.GoodsCar_CheckedAll).isChecked = false
                        }
                    }
                    // Rounded after the add or subtract so repeated changes do not build up
                    // floating-point tails in the shown total.
                    totalPrice = two(totalPrice)
                    findViewById<TextView>(R.id.GoodsCar_TotalPrice).text = "总计：" + totalPrice
                    findViewById<Button>(R.id.GoodsCar_Submit).text = "去结算(" + ischecked + ")"
                }
                holder.itemView.findViewById<RelativeLayout>(R.id.rel_right).click {
                }
                holder.itemView.findViewById<ImageView>(R.id.item_img).click {
                }
            }
        }
        adapter.setEmptyView(EmptyViewUtils.getEmptyView(this))
        findViewById<RecyclerView>(R.id.GoodsCar_Rv).adapter = adapter
        getCarData()
    }

    /**
     * Sets up the title's mode switch, the select-all box, and the delete and checkout buttons;
     * all of them read the shared selection state when tapped.
     */
    private fun initClick() {
        findViewById<MyTitleBar>(R.id.titleBar).findViewById<TextView>(R.id.rightTitle).click {
            // Leaving management mode shows the total and checkout again and hides delete;
            // entering it does the reverse and relabels the title text "完成".
            if (findViewById<MyTitleBar>(R.id.titleBar).findViewById<TextView>(R.id.rightTitle).isSelected) {
                findViewById<MyTitleBar>(R.id.titleBar).findViewById<TextView>(R.id.rightTitle).isSelected = false
                findViewById<TextView>(R.id.GoodsCar_TotalPrice).visibility = View.VISIBLE
                findViewById<Button>(R.id.GoodsCar_Submit).visibility = View.VISIBLE
                findViewById<Button>(R.id.delete_btn).visibility = View.GONE
                findViewById<MyTitleBar>(R.id.titleBar).findViewById<TextView>(R.id.rightTitle).text = "管理"
            } else {
                findViewById<Button>(R.id.delete_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.GoodsCar_TotalPrice).visibility = View.GONE
                findViewById<Button>(R.id.GoodsCar_Submit).visibility = View.GONE
                findViewById<MyTitleBar>(R.id.titleBar).findViewById<TextView>(R.id.rightTitle).isSelected = true
                findViewById<MyTitleBar>(R.id.titleBar).findViewById<TextView>(R.id.rightTitle).text = "完成"
            }
        }
        //全选按钮
        findViewById<CheckBox>(R.id.GoodsCar_CheckedAll).click {
            // Checked selects every row; otherwise every row is cleared and the total and count
            // drop to zero.
            if (findViewById<CheckBox>(R.id.GoodsCar_CheckedAll).isChecked) {
                for (data in adapter.data) {
                    data.isChecked = true
                }
                adapter.notifyDataSetChanged()
                // The lists and the total are rebuilt from scratch so rows that were already
                // selected are not counted twice.
                gid.clear()
                ids.clear()
                totalPrice = 0.00
                adapter.data.forEach {
                    totalPrice += two(it.all_price.toDouble() * it.num.toInt())
                    gid.add(it.goods_id.toString())
                    ids.add(it.id.toString())
                }
                totalPrice = two(totalPrice)
                // Every row is now selected, so the count equals the row count.
                ischecked = adapter.data.size
                findViewById<Button>(R.id.GoodsCar_Submit).setText("去结算(" + ischecked + ")")
            } else {
                ischecked = 0
                for (data in adapter.data) {
                    data.isChecked = false
                }
                adapter.notifyDataSetChanged()
                totalPrice = 0.00
                gid.clear()
                ids.clear()
                findViewById<Button>(R.id.GoodsCar_Submit).setText("去结算(" + ischecked + ")")
            }
            findViewById<TextView>(R.id.GoodsCar_TotalPrice).text =
                "总计：" + totalPrice
        }
        //点击结算
        findViewById<Button>(R.id.GoodsCar_Submit).click {

        }
        findViewById<Button>(R.id.delete_btn).click {
            // Tapping with nothing selected only shows a toast.
            if (ids.size > 0) {
                var idss = ""
                for (str in ids) {
                    idss += "," + str
                }
                // Each id is prefixed with a comma and the leading one is then dropped, e.g. ids
                // ["7","9"] gives ",7,9" and then "7,9".
                idss = idss.replaceFirst(",", "")
                // delete_cart runs only from the dialog's okBtn callback, which then dismisses the
                // dialog; the message shows how many rows are selected.
                HintDialog(object : HintDialog.BtnClickListener {
                    override fun okBtn(dialog: HintDialog) {
                        delete_cart(idss)
                        dialog.dismiss()
                    }
                }, "温馨提示", "确认删除这" + ids.size + "个商品", null).show(
                    supportFragmentManager, ""
                )
            } else {
                ToastUtil.showToast(this, "所选商品不能为空")
            }
        }
        //跳转到确认订单
        findViewById<Button>(R.id.GoodsCar_Submit).click {
            // The selected cart ids are joined the same way as for delete, e.g. "7,9", and passed
            // to ConfirmOrderActivity.openCar with the type "2".
            if (ids.size > 0) {
                var idss = ""
                for (str in ids) {
                    idss += "," + str
                }
                idss = idss.replaceFirst(",", "")
                ConfirmOrderActivity.openCar("2", idss, this)
            } else {
                ToastUtil.showToast(this, "所选商品不能为空")
            }
        }
    }

    /**
     * 获取购物车列表
     */
    fun getCarData() {
        // The loading view stays up until the request completes or fails; success alone only
        // replaces the list with setList.
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.my_cart("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ response ->
                    adapter.setList(response.data)
                }, {
                    // Both the error path and the completion path hide the loading view, so it is
                    // not left showing after a failed load.
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    /**
     * 改变购物车数量
     */
    fun cart_num(cart_id:String,type:String,holder: BaseViewHolder, item: CarGoodslEntity.Data) {
        // The caller has already changed item.num before this call; type is "1" from the plus
        // button and "2" from the minus button, and the error path only reports the error and
        // hides loading.
        compositeDisposable.add(
            RetrofitClient.getInstance().api.cart_num("asdaklsdfd", cart_id,type)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ response ->
                    // The row is redrawn from item.num; the holder may show another item by now.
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
     * 删除购物车
     */
    fun delete_cart(idss: String) {
        // idss is the comma-joined id string built by the delete button.
        compositeDisposable.add(
            RetrofitClient.getInstance().api.delete_cart("asdaklsdfd",idss)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ response ->
                    this.ids.clear()
                    // The selection is reset before the reload, because the reloaded list replaces
                    // the rows whose ids were just sent for deletion.
                    gid.clear()
                    totalPrice = 0.00
                    ischecked = 0
                    findViewById<TextView>(R.id.GoodsCar_TotalPrice).text = "总计：" + totalPrice
                    findViewById<Button>(R.id.GoodsCar_Submit).setText("去结算(" + ischecked + ")")
                    // Reloads from the server so the list shows only the rows that remain.
                    getCarData()  //刷新数据
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }
    /**
     * Rounds to two decimals through text and back, e.g. 3.14159 becomes "3.14" and then 3.14. The
     * text always uses a dot, whatever the device's locale, so toDouble can read it back. The
     * total is shown with Double's own toString, so 12.50 appears as "12.5".
     */
    fun two(d: Double): Double {
        var a = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US)).format(d)
        return a.toDouble()
    }
}
