/*
 * Collects an after-sale request for one order: a reason, a type chosen from two radio buttons,
 * and one or more photos. Submitting uploads the photos one at a time, each with its own token
 * from getListImgUploadToken, and collects the returned keys in supImgs. Only after the last
 * upload succeeds does after_sales send the request, with the keys joined by commas. On success it
 * posts "RefOrder" on RxBus and closes.
 */
package com.quaranix.giggling.page.my

import com.blankj.rxbus.RxBus
import com.luck.picture.lib.entity.LocalMedia
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseTakePhotoActivity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView

class SubmitAfterSaleActivity : BaseTakePhotoActivity() {
    /**
     * This list is recreated empty on each submit, so its size is also the index of the next photo
     * to upload.
     */
    lateinit var supImgs: ArrayList<String>
    var order_id: String = ""
    var sales_type = ""
    override fun getContentView(): Int = R.layout.activity_submit_after_sale

    override fun initView() {
        super.initView()
        order_id = intent.getStringExtra("order_id").toString()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterImg
        findViewById<Button>(R.id.dialog_submit).click {
            val text = findViewById<EditText>(R.id.dialog_content).text
            // Blank or whitespace-only reasons are rejected, and so is an empty photo list, so the
            // chain always starts with at least one photo.
            if (text.trim().toString().equals("")) {
                ToastUtil.showToast(this, "请输入售后原因")
                return@click
            }
            if (imgLists.size <= 0) {
                ToastUtil.showToast(this, "请上传图片凭证")
                return@click
            }
            supImgs = ArrayList()
            submitImgs(imgLists.get(0).compressPath)
        }
    }

    private fun submitImgs(path: String) {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.getListImgUploadToken("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    getUpDateManager().put(
                        path, it.data.filename, it.data.token,
                        { key, info, json ->
                            if (json?.optString("code").equals("200")) {
                                supImgs.add(key)
                                // Trace with three photos: after the first success supImgs holds 1
                                // key, so imgLists[1] is uploaded next. After the third success it
                                // holds 3 keys and after_sales runs.
                                if (supImgs.size < imgLists.size) {
                                    submitImgs(imgLists.get(supImgs.size).compressPath)
                                } else {
                                    after_sales()
                                }
                            } else {
                                // A failed upload (no reply on a network error) ends the chain.
                                hideLoading()
                                ToastUtil.showToast(this, "上传失败，请重试")
                            }
                        }, null
                    )
                }, {
                    ErrorUtils.chuliError(it, this)
                    // The completion callback is empty, so the loading indicator stays up through
                    // the uploads and the later request.
                    hideLoading()
                }, {

                })
        )
    }


    fun after_sales() {
        var str = ""
        for (s in supImgs) {
            str = str + s + ","
        }
        // supImgs is never empty here, so there is always a trailing comma to drop: keys a and b
        // give "a,b," and then "a,b".
        str = str.substring(0, str.length - 1)

        // If neither button is checked, sales_type keeps its previous value, which is "" until it
        // is first set.
        if (findViewById<RadioButton>(R.id.dialog_rb_left).isChecked()) {
            sales_type = "1"
        } else if (findViewById<RadioButton>(R.id.dialog_rb_right).isChecked()) {
            sales_type = "2"
        }

        compositeDisposable.add(
            RetrofitClient.getInstance().api.after_sales(
                "asdaklsdfd",
                order_id,
                findViewById<EditText>(R.id.dialog_content).text.trim().toString(),
                sales_type,
                str
            )
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    ToastUtil.showToast(this, it.msg)
                    RxBus.getDefault().post("", "RefOrder")
                    finish()
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    /**
     * This override is left empty; uploads go through the path-based submitImgs above.
     */
    override fun submitImgs(imgs: ArrayList<LocalMedia>) {
    }
}
