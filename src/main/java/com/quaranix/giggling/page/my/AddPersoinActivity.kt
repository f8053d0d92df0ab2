/*
 * Adds a sales person from a card-photo upload form. The id, mtnumber and phone intent extras are
 * stored, and the last two are shown in the name and phone fields. Each of the two card buttons
 * opens a single-photo picker tagged with IMG_ZHENG or IMG_FAN. onActivityResult copies the pick
 * into the matching list and calls submitImgs, which fetches an upload token and uploads the first
 * image. A "200" reply stores the returned key in zhengImg or fanImg. The submit button needs both
 * keys and a non-empty commission value before add_sale posts them with id, mt_num and phone. Both
 * uploads therefore have to succeed before a submit can pass.
 */
package com.quaranix.giggling.page.my

import android.annotation.SuppressLint
import android.content.Intent
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.EditextUtils
import com.quaranix.giggling.utils.TakePhotoUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import kotlinx.android.synthetic.main.activity_add_persoin.*

class AddPersoinActivity : BaseActivity() {
    // Each list holds the latest pick for one side of the card; it is handed to the picker dialog
    // and rebuilt in onActivityResult.
    private val cardzhengList: ArrayList<LocalMedia> = ArrayList()
    private val cardfanList: ArrayList<LocalMedia> = ArrayList()
    // Request codes that route a picker result, and later the upload key, to the correct side of
    // the card.
    val IMG_ZHENG = 222
    val IMG_FAN = 333

    override fun initView() {
        // A missing extra becomes the text "null" through toString, and that text is later sent to
        // add_sale.
        id = intent.getStringExtra("id").toString()
        mt_num = intent.getStringExtra("mtnumber").toString()
        phone = intent.getStringExtra("phone").toString()
        Certification_FaRenName.setText(mt_num)
        Certification_FaRenPhoneNumber.setText(phone)

        // Applies EditextUtils input handling to the field whose trimmed text add_sale sends as
        // the commission value.
        EditextUtils.editextInputMoney(Certification_FaRenIDCarde)

        initClick()
    }

    private fun initClick() {
        Certification_FaRenIdCard01Tv.click {
            // Allows one image in single-selection mode, so each side holds at most one picture.
            TakePhotoUtils.takePhotoDialog(this, cardzhengList, 1, PictureConfig.SINGLE, IMG_ZHENG)
        }
        Certification_FaRenIdCard02Tv.click {
            TakePhotoUtils.takePhotoDialog(this, cardfanList, 1, PictureConfig.SINGLE, IMG_FAN)
        }
        button.click {
            // zhengImg and fanImg stay empty until an upload replies with code "200", so a failed
            // upload blocks submission.
            if (zhengImg == "") {
                ToastUtil.showToast(this, "请上传身份证正面")
                return@click
            }
            if (fanImg == "") {
                ToastUtil.showToast(this, "请上传身份证反面")
                return@click
            }

            // The commission text is trimmed, so a value of only spaces is rejected here.
            if (Certification_FaRenIDCarde.text.trim().toString() == "") {
                ToastUtil.showToast(this, "设置提成比列")
                return@click
            }

            add_sale()
        }
    }

    var zhengImg = ""
    var fanImg = ""
    var id = ""

    @SuppressLint("CheckResult")
    private fun add_sale() {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.add_sale(
                "YOUR_APP_KEY", zhengImg, fanImg, id, mt_num, phone,
                Certification_FaRenIDCarde.text.trim().toString()
            )
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ baseResponse ->
                    ToastUtil.showToast(this, baseResponse.msg)
                    // RESULT_OK tells the launching screen the person was added before this screen
                    // closes.
                    setResult(
                        RESULT_OK
                    )
                    finish()
                }, { throwable ->
                    ErrorUtils.chuliError(
                        throwable,
                        this
                    )
                    hideLoading()
                }) {
                    hideLoading()
                }
        )
    }

    // Uploads only selectList[0], using its compressed path. The token response supplies both the
    // file name and the upload token. The key passed back to the completion callback is stored as
    // the image reference that add_sale later sends.
    @SuppressLint("CheckResult")
    private fun submitImgs(selectList: ArrayList<LocalMedia>, requestCode: Int) {
        //显示进度对话框
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.getOtherToken("YOUR_APP_KEY")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ baseResponse ->
                    upDateManager.put(selectList[0].compressPath, baseResponse.data.filename, baseResponse.data.token, { key, info, json ->
                        val code = json?.optString("code")
                        // If the JSON is null or its code is not "200", nothing is stored and the
                        // button text stays unchanged, so the user must pick that side again.
                        if ("200" == code) {
                            if (requestCode == IMG_ZHENG) {
                                zhengImg = key
                                Certification_FaRenIdCard01Tv.text = "已上传"
                            } else if (requestCode == IMG_FAN) {
                                fanImg = key
                                Certification_FaRenIdCard02Tv.text = "已上传"
                            }
                        }
                    }, null
                    )
                }, { throwable ->
                    ErrorUtils.chuliError(
                        throwable,
                        this
                    )
                    // The loading indicator is hidden when the token request ends, not when the
                    // upload finishes; the upload result arrives later through the put callback.
                    hideLoading()
                }) {
                    hideLoading()
                }
        )
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        // A cancelled picker returns a result other than RESULT_OK and is ignored, so any key
        // already uploaded for that side is kept.
        if (resultCode == RESULT_OK) {
            // 图片选择结果回调
            if (requestCode == IMG_ZHENG) {
                val selectList =
                    PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                // Clearing first makes the list hold only the newest pick, so submitImgs uploads
                // that image at index 0.
                cardzhengList.clear()
                for (media in selectList) {
                    cardzhengList.add(media)
                }
                submitImgs(cardzhengList, requestCode)
            } else if (requestCode == IMG_FAN) {
                val selectList =
                    PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                cardfanList.clear()
                for (media in selectList) {
                    cardfanList.add(media)
                }
                submitImgs(cardfanList, requestCode)
            }
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_add_persoin
    }

    // add_sale sends these intent values, not the text fields they prefill, so edits to those
    // fields are not submitted.
    var mt_num = ""
    var phone = ""
}
