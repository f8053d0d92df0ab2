/*
 * Lists the user's saved addresses and lets them set a default, delete, edit, add or pick one.
 * Setting a default, or returning from AddAddressActivity with RESULT_OK, refetches the whole list
 * through getAddressList, while a confirmed delete removes only that row from the adapter. Tapping
 * a row acts as a selection: that AddressEntity.Data goes back to the caller as the "data" extra
 * with RESULT_OK, and the activity closes. Each request runs through RxScheduler.Obs_io_main and
 * is added to compositeDisposable before its handlers touch the adapter or the loading state.
 */
package com.quaranix.giggling.page.my

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.entity.AddressEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import org.jetbrains.anko.startActivityForResult

/**
 *地址列表
 */
class AddressListActivity : BaseActivity() {
    lateinit var adapter: BaseQuickAdapter<AddressEntity.Data, BaseViewHolder>
    override fun getContentView(): Int {
        return R.layout.activity_address_list;
    }

    override fun initView() {
        adapter = object : BaseQuickAdapter<AddressEntity.Data, BaseViewHolder>(R.layout.item_address) {
            override fun convert(holder: BaseViewHolder, item: AddressEntity.Data) {
                // The name and address labels are prefixed; the phone is shown as it is.
                holder.setText(R.id.item_name, "收货人：" + item.name)
                    .setText(R.id.item_phone, item.phone)
                    .setText(R.id.item_address, "收货地址：" + item.address)
                // A row's radio is checked only when is_default is "1"; any other value leaves it
                // unchecked.
                holder.itemView.findViewById<RadioButton>(R.id.item_default_address).isChecked = item.is_default == "1"
                holder.itemView.findViewById<RadioButton>(R.id.item_default_address).click {
                    // Only an address marked "2" sends a request, so tapping the radio of the
                    // current default does nothing.
                    if (item.is_default == "2") {
                        set_default(item.id)
                    }
                }
                // Deleting goes through a confirmation dialog, and the request is sent only from
                // its OK button.
                holder.itemView.findViewById<Button>(R.id.item_btn_delete).click {
                    HintDialog(object : HintDialog.BtnClickListener {
                        override fun okBtn(dialog: HintDialog) {
                            // This row's address is removed once the server succeeds, wherever
                            // the row is by then.
                            delete_address(item.id, item)
                            // The dialog closes as soon as the request starts, without waiting for
                            // the server's answer.
                            dialog.dismiss()
                        }
                    }, "温馨提示", "确认删除这个收获地址", null).show(supportFragmentManager, "")
                }
                holder.itemView.findViewById<Button>(R.id.item_btn_edit).click {
                    // Editing passes the whole row as "data" under request code 123; the list
                    // reloads in onActivityResult when the edit screen returns RESULT_OK.
                    startActivityForResult<AddAddressActivity>(123, "data" to item)
                }
                // A tap on the row, outside its buttons, returns that address to the caller and
                // closes this screen.
                holder.itemView.click {
                    val intent = Intent()
                    intent.putExtra("data", item)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }

        // The fetch starts before the adapter is attached to the RecyclerView; the adapter already
        // exists, so the response can fill it whichever happens first.
        getAddressList()
        initClick()
        // When the server returns no addresses, this placeholder is shown instead of an empty
        // list.
        adapter.setEmptyView(EmptyViewUtils.getEmptyView(this))
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    /**
     * Takes the address id and shows a loading state until the request ends.
     */
    fun set_default(string: String) {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.set_default("asdaklsdfd", string)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // The list is fetched again instead of flipping flags locally, so the old
                    // default's radio is unchecked from server data.
                    getAddressList()
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    fun delete_address(id: String, item: AddressEntity.Data) {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.delete_address("asdaklsdfd", id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // The row is removed by its object, not by its position, which keeps the
                    // removal correct if rows shifted while the request was running.
                    adapter.remove(item)
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    private fun initClick() {
        findViewById<Button>(R.id.btn_add_address).click {
            // Adding opens the same editor with no "data" extra and the same request code 123.
            startActivityForResult<AddAddressActivity>(123)
        }
    }

    fun getAddressList() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.my_address_list("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // setList replaces every row, which drops any local radio state that did not
                    // come from the server.
                    adapter.setList(it.data)

                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Neither the request code nor the returned intent is checked, so any RESULT_OK, from
        // adding or editing, triggers a full reload.
        if (resultCode == Activity.RESULT_OK) {
            getAddressList()
        }
    }
}
