/*
 * Creates or edits a delivery address. When an AddressEntity.Data arrives under "data", initView
 * fills the fields and the default switch and keeps the object in address, and then the save click
 * calls editAddress instead of addAddress. Save first rejects a blank name, phone or detail, each
 * with its own toast. Both requests send the trimmed texts and the switch value. On success they
 * set RESULT_OK, show the server message and close.
 */
package com.quaranix.giggling.page.my

import android.app.Activity
import android.text.TextUtils

import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.entity.AddressEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import kotlinx.android.synthetic.main.activity_add_address.*

class AddAddressActivity : BaseActivity() {

    // Holds "1" for default and "2" otherwise; it is recomputed from the switch right before each
    // request, so its starting value is never sent.
    private var is_default = "1"
    // Non-null only in edit mode; its id picks the record that editAddress sends to edit_address.
    var address: AddressEntity.Data? = null

    override fun getContentView(): Int {
        return R.layout.activity_add_address
    }

    override fun initView() {
        if (intent.getSerializableExtra("data") != null) {
            // The cast needs the extra to be an AddressEntity.Data and throws for any other
            // Serializable stored under "data".
            address = intent.getSerializableExtra("data") as AddressEntity.Data
            nameEt.setText(address!!.name)
            phoneEt.setText(address!!.phone)
            address_detail.setText(address!!.address)
            // Any is_default value other than "1", including null, shows the switch as off.
            if (address!!.is_default == "1") {
                swich.isChecked = true
            } else {
                swich.isChecked = false
            }
        }
        save.click {
            var name = nameEt.text
            // Trimming makes whitespace-only input count as empty, and the first empty field stops
            // the save with its own message.
            if (TextUtils.isEmpty(name.trim().toString())) {
                ToastUtil.showToast(this, "请输入收货人")
                return@click
            }
            var phone = phoneEt.text
            if (TextUtils.isEmpty(phone.trim().toString())) {
                ToastUtil.showToast(this, "请输入收货人手机号")
                return@click
            }
            // This local shadows the address property, which is why the edit-or-add choice below
            // uses this.address.
            var address = address_detail.text
            if (TextUtils.isEmpty(address.trim().toString())) {
                ToastUtil.showToast(this, "请输入详细地址")
                return@click
            }
            if (this.address != null) {
                editAddress()
            } else {
                addAddress()
            }
        }
    }

    private fun editAddress() {
        is_default = if (swich.isChecked) "1" else "2"
        compositeDisposable.add(
                RetrofitClient.getInstance().api.edit_address(
                        "asdaklsdfd",
                        nameEt.text.trim().toString(),
                        phoneEt.text.trim().toString(),
                        address_detail.text.trim().toString(),
                        is_default,
                        address!!.id
                )
                        .compose(RxScheduler.Obs_io_main())
                        .subscribe({ response ->
                            setResult(Activity.RESULT_OK)
                            ToastUtil.showToast(this, response.msg)
                            // finish() runs after setResult(RESULT_OK), so the opening screen
                            // receives OK; on error the activity stays open with the form kept.
                            finish()
                        }, { error: Throwable ->
                            ErrorUtils.chuliError(error, this)
                            hideLoading()
                        }) {
                            // Hides loading after the completion signal; the error callback hides
                            // it itself because completion does not follow an error.
                            hideLoading()
                        }
        )
    }

    // Follows the same flow as editAddress but calls add_address and sends no id.
    fun addAddress() {
        is_default = if (swich.isChecked) "1" else "2"
        compositeDisposable.add(
            RetrofitClient.getInstance().api.add_address(
                "asdaklsdfd",
                nameEt.text.trim().toString(),
                phoneEt.text.trim().toString(),
                address_detail.text.trim().toString(),
                is_default
            )
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ response ->
                    setResult(Activity.RESULT_OK)
                    ToastUtil.showToast(this, response.msg)
                    finish()
                }, { error: Throwable ->
                    ErrorUtils.chuliError(error, this)
                    hideLoading()
                }) {
                    hideLoading()
                }
        )
    }
}
