/*
 * Collects a merchant's certification form and submits it as one request. Every answer ends up in
 * the shared map: initView first writes defaults for bill and sgs, then switches and picker
 * results overwrite them, uploads add image keys, and the Next button adds the name, phone and
 * company id before sub sends the whole map. The industry, image and invoice pickers are started
 * with startActivityForResult and answered in onActivityResult, keyed by the request-code fields.
 * Each image goes through two steps: fetch an upload token, then put the compressed file. Only a
 * "200" reply stores the image key and relabels the field, and the Next checks later read that
 * label.
 */
package com.quaranix.giggling.page.authentication

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.blankj.rxbus.RxBus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.entity.HangYeEntity
import com.quaranix.giggling.entity.InvoiceEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.my.AboutDetailActivity
import com.quaranix.giggling.page.my.InvoiceActivity
import com.quaranix.giggling.page.my.SuoShuHangYeActivity
import com.quaranix.giggling.utils.TakePhotoUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import kotlinx.android.synthetic.main.activity_certification01_activityctivity.*
import org.jetbrains.anko.startActivity

class Certification01Activityctivity : BaseActivity() {

    /**
     * Request codes for startActivityForResult. onActivityResult and submitImgs both branch on
     * them, so each value must stay distinct from the others.
     */
    val HANGYE_CODE = 654      //选择所属行业
    val IMG_ZHIZHAO = 111      // 营业执照
    val IMG_ZHENG = 222      // 正面
    val IMG_FAN = 333      // 反面
    val PIAO_CODE = 444      // 发票

    /**
     * Request body for sub, filled over the screen's lifetime. A key written earlier, such as
     * industry_id or business, stays until it is overwritten, so picking again replaces the
     * earlier value rather than adding to it.
     */
    val map = HashMap<String, Any>()

    /**
     * Current selection for each image slot. It is handed to TakePhotoUtils when the picker opens
     * and refilled from each picker result.
     */
    private var zizhaoList = ArrayList<LocalMedia>()
    private var cardzhengList = ArrayList<LocalMedia>()
    private var cardfanList = ArrayList<LocalMedia>()
    private var company_id = ""

    override fun getContentView(): Int = R.layout.activity_certification01_activityctivity

    override fun initView() {
        // getStringExtra returns null when the extra is absent. String.valueOf turns that null
        // into the text "null", not "".
        company_id = java.lang.String.valueOf(intent.getStringExtra("company_id"))
        // Defaults that the listeners below switch between: bill "0" goes with the no-invoice
        // button, and sgs "2" goes with the unchecked switch.
        map["bill"] = "0"
        map["sgs"] = "2"
        // Checking the switch shows a notice and sets sgs to "1". The dialog's button only
        // dismisses it, so sgs stays "1" until the switch is unchecked, which writes "2" again.
        Certification_sgs_true.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                HintDialog(object : HintDialog.BtnClickListener {
                    override fun okBtn(dialog: HintDialog) {
                        dialog.dismiss()
                    }
                }, "温馨提示", "sgs认证需包含600元以上的费用，请等待咯咯客服联系", null).show(supportFragmentManager, "")
                map["sgs"] = "1"
            } else {
                map["sgs"] = "2"
            }
        }

        // The no-invoice button hides every invoice view and resets bill to "0". The invoice
        // button loads page 1 of the saved invoices and fills the card from the first one.
        RadioGroup_my.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.Certification_KaiFaPiaoCheck_false -> {
                    piao_layout.visibility = View.GONE
                    add_piao.visibility = View.GONE
                    other_chenge.visibility = View.GONE
                    map["bill"] = "0"
                }
                R.id.Certification_KaiFaPiaoCheck_true -> {
                    compositeDisposable.add(RetrofitClient.getInstance().api.my_invoice_list("YOUR_APP_KEY", 1)
                            .compose(RxScheduler.Obs_io_main())
                            .subscribe({
                                // With no saved invoice, only the add button appears and bill
                                // keeps its previous value until an invoice comes back through
                                // PIAO_CODE.
                                if (it.data.isEmpty()) {
                                    add_piao.visibility = View.VISIBLE
                                } else {
                                    piao_layout.visibility = View.VISIBLE
                                    other_chenge.visibility = View.VISIBLE
                                    // The first saved invoice becomes the default. Its id is what
                                    // the request sends as bill; the text views only show its
                                    // details.
                                    map["bill"] = it.data[0].id
                                    piao_name_danwei.text = it.data[0].companyname
                                    piao_address.text = it.data[0].company_addr
                                    piao_phone.text = it.data[0].phone
                                    piao_name_yinhang.text = it.data[0].bank
                                    piao_number_yinhang.text = it.data[0].bank_num
                                    piao_duty_paragraph.text = it.data[0].tax_num
                                }
                            }, {
                                ErrorUtils.chuliError(it, this)
                                hideLoading()
                            }, {
                                hideLoading()
                            }))
                }
            }
        }
        initClick()
    }


    private fun initClick() {
        // The chosen industry comes back in onActivityResult under HANGYE_CODE.
        Certification_CompanyIndustry.click {
            startActivityForResult(Intent(this, SuoShuHangYeActivity::class.java), HANGYE_CODE)
        }
        Certification_BusinessLicenseTv.click {
            // Each image slot opens the picker for one item in single mode with its own request
            // code. The code decides which list, map key and label the result updates.
            TakePhotoUtils.takePhotoDialog(this, zizhaoList, 1,PictureConfig.SINGLE, IMG_ZHIZHAO)
        }
        Certification_FaRenIdCard01Tv.click {
            TakePhotoUtils.takePhotoDialog(this, cardzhengList, 1,PictureConfig.SINGLE, IMG_ZHENG)
        }
        Certification_FaRenIdCard02Tv.click {
            TakePhotoUtils.takePhotoDialog(this, cardfanList, 1,PictureConfig.SINGLE, IMG_FAN)
        }

        // Adding and changing open the same invoice screen with type "1". Either way the choice
        // arrives under PIAO_CODE.
        add_piao.click {
            startActivityForResult(Intent(this, InvoiceActivity::class.java)
                    .putExtra("type", "1"), PIAO_CODE)
        }

        other_chenge.click {
            startActivityForResult(Intent(this, InvoiceActivity::class.java)
                    .putExtra("type", "1"), PIAO_CODE)
        }

        // Checks run in order and stop at the first failure with a toast, so only one message
        // shows per tap. The three image checks read label text, which submitImgs replaces after a
        // successful upload.
        Certification_Next.click {
            if (!checkbox.isChecked) {
                ToastUtil.showToast(this, "请阅读并同意商家入驻合同")
                return@click
            }
            if (TextUtils.isEmpty(Certification_CompanyName.text.toString())) {
                ToastUtil.showToast(this, "请填写企业名称")
                return@click
            }
            if (TextUtils.isEmpty(Certification_CompanyIndustry.text.toString())) {
                ToastUtil.showToast(this, "请选择所属行业")
                return@click
            }
            if (TextUtils.isEmpty(Certification_BusinessLicenseTv.text.toString())) {
                ToastUtil.showToast(this, "请上传营业执照")
                return@click
            }
            if (TextUtils.isEmpty(Certification_FaRenIdCard01Tv.text.toString())) {
                ToastUtil.showToast(this, "请上传身份证正面照片")
                return@click
            }
            if (TextUtils.isEmpty(Certification_FaRenIdCard02Tv.text.toString())) {
                ToastUtil.showToast(this, "请上传身份证反面照片")
                return@click
            }
            if (TextUtils.isEmpty(Certification_FaRenPhoneNumber.text.toString())) {
                ToastUtil.showToast(this, "请填写手机号码")
                return@click
            }
            // These entries are read only when Next is tapped, so text edited after a failed check
            // is picked up on the next tap.
            map["app-key"] = "YOUR_APP_KEY"
            map["company_name"] = Certification_CompanyName.text.toString()
            map["legalphone"] = Certification_FaRenPhoneNumber.text.toString()
            map["company_id"] = company_id
            sub()
        }

        business_Certification_Contract.click {
            startActivity<AboutDetailActivity>("name" to "商家入驻合同书")
        }
    }

    /**
     * Posts the whole map. On success it shows the server's msg, posts REFRESH_MY on the default
     * RxBus for listeners of that tag, and closes. On error ErrorUtils handles the throwable and
     * loading is hidden.
     */
    fun sub() {
        showLoading(1)
        compositeDisposable.add(RetrofitClient.getInstance().api.index(map)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    ToastUtil.showToast(this, it.msg)
                    RxBus.getDefault().post("", Global.REFRESH_MY)
                    finish()
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                }))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code is ignored, leaving the map, lists and labels as they were.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                HANGYE_CODE -> {
                    // The industry screen returns a HangYe under "data". Its val is shown in the
                    // field, and its id becomes industry_id.
                    val hangyeEntity = data?.getSerializableExtra("data") as HangYeEntity.HangYe
                    Certification_CompanyIndustry.setText(hangyeEntity.`val`)
                    map["industry_id"] = hangyeEntity.id
                }
                IMG_ZHIZHAO -> {
                    // The slot's list is cleared and refilled rather than appended to, so it holds
                    // only the latest pick; with a limit of one, that is a single item.
                    val images = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                    zizhaoList.clear()
                    images.forEach {
                        zizhaoList.add(it)
                    }
                    submitImgs(zizhaoList, requestCode)
                }
                IMG_ZHENG -> {
                    val images = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                    cardzhengList.clear()
                    images.forEach {
                        cardzhengList.add(it)
                    }
                    submitImgs(cardzhengList, requestCode)
                }
                IMG_FAN -> {
                    val images = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
                    cardfanList.clear()
                    images.forEach {
                        cardfanList.add(it)
                    }
                    submitImgs(cardfanList, requestCode)
                }
                PIAO_CODE -> {
                    // Fills the same invoice fields as the first-list-entry case in initView, and
                    // also hides add_piao because an invoice is now chosen.
                    val bean = data?.getSerializableExtra("data") as InvoiceEntity.Data
                    add_piao.visibility = View.GONE
                    other_chenge.visibility = View.VISIBLE
                    piao_layout.visibility = View.VISIBLE
                    map["bill"] = bean.id
                    piao_name_danwei.text = bean.companyname
                    piao_address.text = bean.company_addr
                    piao_phone.text = bean.phone
                    piao_name_yinhang.text = bean.bank
                    piao_number_yinhang.text = bean.bank_num
                    piao_duty_paragraph.text = bean.tax_num
                }
            }
        }
    }

    /**
     * Two-step upload. getOtherToken supplies a filename and token, then the upload manager puts
     * the file under them. The callback writes the returned key by request code. For example, a
     * front ID photo arrives with 222, so its key goes to legal_card_img and
     * Certification_FaRenIdCard01Tv reads "已上传". A reply without code "200", or any other request
     * code, changes nothing.
     */
    private fun submitImgs(selectList: ArrayList<LocalMedia>, requestCode: Int) {
        showLoading(1)
        compositeDisposable.add(RetrofitClient.getInstance().api.getOtherToken("YOUR_APP_KEY")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // Only the first selected item's compressed path is uploaded; with the picker
                    // limited to one item, that is the whole selection.
                    getUpDateManager().put(selectList[0].compressPath, it.data.filename, it.data.token,
                            { key, info, res ->
                                if (res?.optString("code") == "200") {
                                    if (requestCode == IMG_ZHIZHAO) {
                                        map["business"] = key
                                        Certification_BusinessLicenseTv.text = "已上传"
                                    } else if (requestCode == IMG_ZHENG) {
                                        map["legal_card_img"] = key
                                        Certification_FaRenIdCard01Tv.text = "已上传"
                                    } else if (requestCode == IMG_FAN) {
                                        map["legal_card_imgback"] = key
                                        Certification_FaRenIdCard02Tv.text = "已上传"
                                    }
                                }
                            }, null)
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                }))
    }

    private fun save() {

    }

}
