package com.quaranix.giggling.page.my

import android.view.View
import android.widget.TextView

import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.entity.EiditeUserEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils

import kotlinx.android.synthetic.main.activity_user_info.*

import org.jetbrains.anko.startActivity

/**
 * A user's profile fields from edit_user_info.
 *
 * - type "1" (from MyFragment, extras uid, user_img): the reader's own profile. Every field but
 *   the phone opens UserInfoEditActivity (extras hint, content, params = the field's name in
 *   edit_user_save); that screen posts REFRESH_MY when it saved, and this one then reloads.
 * - type "2" (from OtherMyActivity, extras userId, isShanfJia): another user's profile, read only.
 *   Name, sign, sex and age are shown to everyone, the contact fields only to a merchant reader
 *   (isShanfJia).
 *
 * Both show a "my QR code" row that opens ErWeiMaActivity (extras user_img, uid).
 */
class UserInfoActivity : BaseActivity() {

    /** A row: params is the edit_user_save field it edits, or null when it opens nothing. */
    data class Row(val label: String, val value: String, val params: String?)

    var type = "1"
    var uid = ""
    var userImg = ""
    var isShanfJia = false

    lateinit var adapter: BaseQuickAdapter<Row, BaseViewHolder>

    private val isMine get() = type == "1"

    override fun getContentView(): Int {
        return R.layout.activity_user_info
    }

    override fun initView() {
        type = intent.getStringExtra("type") ?: "1"
        if (isMine) {
            uid = intent.getStringExtra("uid") ?: ""
            userImg = intent.getStringExtra("user_img") ?: ""
        } else {
            uid = intent.getStringExtra("userId") ?: ""
            isShanfJia = intent.getBooleanExtra("isShanfJia", false)
        }
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.user_info_title)
        ImageUtils.loadClircleImage(this, userImg, info_head)

        adapter = object : BaseQuickAdapter<Row, BaseViewHolder>(R.layout.item_user_info) {
            override fun convert(holder: BaseViewHolder, item: Row) {
                holder.setText(R.id.item_label, item.label)
                    .setText(R.id.item_value, item.value)
                val opens = item.params != null && (isMine || item.params == QR)
                holder.getView<TextView>(R.id.item_arrow).visibility = if (opens) View.VISIBLE else View.INVISIBLE
                holder.itemView.click {
                    if (item.params == QR) {
                        startActivity<ErWeiMaActivity>("user_img" to userImg, "uid" to uid)
                    } else if (opens) {
                        startActivity<UserInfoEditActivity>(
                            "hint" to item.label,
                            "content" to item.value,
                            "params" to item.params
                        )
                    }
                }
            }
        }
        info_rv.adapter = adapter

        // UserInfoEditActivity posts this after a save.
        RxBus.getDefault().subscribe(this, Global.REFRESH_MY, object : RxBus.Callback<String>() {
            override fun onEvent(t: String) {
                editUserInfo()
            }
        })

        editUserInfo()
    }

    /**
     * 个人信息 基本数据
     */
    fun editUserInfo() {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.edit_user_info("asdaklsdfd", type, uid)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    showInfo(it.data)
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    private fun showInfo(data: EiditeUserEntity.Data) {
        if (!data.user_headerimg.isNullOrEmpty()) userImg = data.user_headerimg
        if (uid.isEmpty() && !data.id.isNullOrEmpty()) uid = data.id
        ImageUtils.loadClircleImage(this, userImg, info_head)

        val rows = ArrayList<Row>()
        rows.add(Row(getString(R.string.user_info_name), data.user_name.orEmpty(), "user_name"))
        rows.add(Row(getString(R.string.user_info_sign), data.user_sign.orEmpty(), "user_sign"))
        rows.add(Row(getString(R.string.user_info_sex), data.user_sex.orEmpty(), "user_sex"))
        rows.add(Row(getString(R.string.user_info_age), data.user_age.orEmpty(), "user_age"))
        if (isMine || isShanfJia) {
            rows.add(Row(getString(R.string.user_info_phone), data.phone.orEmpty(), null))
            rows.add(Row(getString(R.string.user_info_email), data.email.orEmpty(), "email"))
            rows.add(Row(getString(R.string.user_info_office_phone), data.office_phone.orEmpty(), "office_phone"))
            rows.add(Row(getString(R.string.user_info_qq), data.qq_num.orEmpty(), "qq_num"))
            rows.add(Row(getString(R.string.user_info_wx), data.wx_num.orEmpty(), "wx_num"))
            rows.add(Row(getString(R.string.user_info_web), data.web_url.orEmpty(), "web_url"))
            rows.add(Row(getString(R.string.user_info_address), data.address_url.orEmpty(), "address_url"))
        }
        rows.add(Row(getString(R.string.user_info_qr), "", QR))
        adapter.setList(rows)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }

    companion object {
        /** Marks the QR-code row. */
        const val QR = "qr_code"
    }
}
