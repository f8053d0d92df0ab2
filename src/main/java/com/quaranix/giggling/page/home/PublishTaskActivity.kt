/*
 * Collects a task's contact name, phone, title, price, details and images, uploads the picked
 * images one by one, then publishes the task and opens a payment popup. Tapping submit checks the
 * fields in order, resets supImgs and uploads the first image. Each successful upload adds its key
 * to supImgs, and that list's size picks the next image. Once every image is uploaded, after_sales
 * joins the keys and sends the release request. The payment result then closes the screen.
 */
package com.quaranix.giggling.page.home

import android.text.Editable
import android.text.TextUtils

import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.XPopup
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseTakePhotoActivity
import com.quaranix.giggling.dialog.PayOrderPopup
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.EditextUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_publish_task.*

class PublishTaskActivity : BaseTakePhotoActivity() {

    override fun getContentView(): Int {
        return R.layout.activity_publish_task
    }

    override fun initView() {
        super.initView()
        recycler.adapter = adapterImg

        // price is updated on every edit of et_price, so at submit time it holds the field's last
        // text rather than a value read from the view.
        EditextUtils.editextTwo(et_price, object : EditextUtils.MyEditextCengeListener {
            override fun afterEditextChenger(s: Editable?) {
                s?.let {
                    price = it.toString()
                }
            }
        })
        sub_btn.click {

            if (TextUtils.isEmpty(et_name.text.trim().toString())) {
                ToastUtil.showToast(this, "请输入联系人姓名")
                return@click
            }
            if (TextUtils.isEmpty(et_phone.text.trim().toString())) {
                ToastUtil.showToast(this, "请输入联系人电话")
                return@click
            }

            if (TextUtils.isEmpty(et_title.text.trim().toString())) {
                ToastUtil.showToast(this, "请输入任务标题")
                return@click
            }

            // price is compared with an empty string without trimming, so only a field never typed
            // in or fully cleared fails this check.
            if (price == "") {
                ToastUtil.showToast(this, "请输入任务佣金")
                return@click
            }
            if (TextUtils.isEmpty(et_content.text.trim().toString())) {
                ToastUtil.showToast(this, "请输入任务详情")
                return@click
            }
            if (imgLists.size <= 0) {
                ToastUtil.showToast(this, "请上传任务图片")
                return@click
            }


            // A new list is needed on each submit because its size decides which image uploads
            // next and when publishing starts.
            supImgs = ArrayList<String>()

            // compressPath is uploaded, so each image is sent as its compressed copy.
            submitImgs(imgLists.get(0).compressPath)
        }
    }

    // Keys of the uploaded images in upload order; it is only assigned by the submit handler, so
    // it must not be read before a submit.
    lateinit var supImgs: ArrayList<String>

    var price = ""

    // A fresh upload token is requested for every image, and path is then put through
    // upDateManager with the filename and token from that reply.
    private fun submitImgs(path: String) {
        showLoading(1)
        compositeDisposable.add(RetrofitClient.getInstance().api.getOtherToken("asdaklsdfd")
            .compose(RxScheduler.Obs_io_main()).subscribe(Consumer {
                // Images are uploaded one after another; the task is published once all are uploaded
                upDateManager.put(path, it.data.filename, it.data.token,
                    { key, info, res ->
                        if (res?.optString("code") == "200") {
                            supImgs.add(key)
                            // Example: with three images, the first success makes the size 1, so
                            // imgLists[1] uploads next; after the third, 3 is not below 3 and
                            // after_sales runs.
                            if (supImgs.size < imgLists.size) {
                                submitImgs(imgLists[supImgs.size].compressPath)
                            } else {
                                after_sales()
                            }
                        } else {
                            // A failed upload (no reply on a network error) ends the chain.
                            hideLoading()
                            ToastUtil.showToast(this, "上传失败，请重试")
                        }
                    }, null)

            }, Consumer {
                // A failed token request shows the error and clears the loading view, and no
                // upload starts.
                ErrorUtils.chuliError(it, this)
                hideLoading()
            }, Action {

            })
        )
    }

    fun after_sales() {

        var imgStr = ""
        for (item in supImgs) {
            imgStr += "$item,"
        }
        // This drops the trailing comma, so keys a and b become "a,b". Validation already required
        // at least one image.
        imgStr = imgStr.substring(0, imgStr.length - 1)

        compositeDisposable.add(
            RetrofitClient.getInstance().api.release_task(
                "asdaklsdfd",
                et_title.text.trim().toString(),
                et_content.text.trim().toString(),
                imgStr,
                et_name.text.trim().toString(),
                et_phone.text.trim().toString(),
                price

            )
                .compose(RxScheduler.Obs_io_main()).subscribe(Consumer {

                    // The popup receives the order data from the reply and the same price string
                    // that was sent.
                    val popup = PayOrderPopup(this, it.data.data, price)

                    // Every result finishes the activity and dismisses the popup; only the toast
                    // message depends on the result code.
                    popup.setOnPayResultListener { result, popup ->
                        val mess: String

                        if (result == "9000") {
                            finish()
                            popup.dismiss()
                            mess = "支付成功"
                        } else if (result == "6001") {
                            finish()
                            popup.dismiss()
                            mess = "您取消了支付"
                        } else {
                            finish()
                            popup.dismiss()
                            mess = "支付失败"
                        }

                        ToastUtil.showToast(this, mess)

                    }
                    XPopup.Builder(this).asCustom(popup).show()


                }, Consumer {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, Action {
                    // The loading view is hidden once the release request completes, before any
                    // payment result arrives.
                    hideLoading()
                })
        )
    }

    // This batch hook is left empty. Uploads run through the path-based submitImgs above.
    override fun submitImgs(imgs: ArrayList<LocalMedia>) {

    }
}
