/*
 * Lets the reader pick one report reason from the list get_report_class returns and send it with
 * report_video. The rows are shown by a BaseQuickAdapter and carry their own checked flag. submit
 * finds the first checked row, chooses the target from the extras and closes the screen when the
 * server answers.
 */
package com.quaranix.giggling.page.my

import android.widget.CheckBox
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.entity.ReportEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils

import kotlinx.android.synthetic.main.activity_report.*

/**
 * Reports a video (extras video_id, and user_id of its author) with one reason from
 * get_report_class, sent through report_video. report_type "1" names a video and source_id is
 * then its id; when no video id came along the author is reported instead (report_type "2",
 * source_id = user_id).
 */
class ReportActivity : BaseActivity() {

    var userId = ""
    var videoId = ""

    // Holds the reasons as loaded; each item's checked field is the selection that submit reads.
    lateinit var adapter: BaseQuickAdapter<ReportEntity.Data, BaseViewHolder>

    override fun getContentView(): Int {
        return R.layout.activity_report
    }

    override fun initView() {
        userId = intent.getStringExtra("user_id") ?: ""
        videoId = intent.getStringExtra("video_id") ?: ""
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.report_title)

        adapter = object : BaseQuickAdapter<ReportEntity.Data, BaseViewHolder>(R.layout.item_report) {
            override fun convert(holder: BaseViewHolder, item: ReportEntity.Data) {
                holder.setText(R.id.item_report_name, item.report_class)
                holder.getView<CheckBox>(R.id.item_report_check).isChecked = item.checked
                // One reason at a time: choosing a row clears the others.
                holder.itemView.click(0L) {
                    for (d in data) d.checked = false
                    item.checked = true
                    // The whole list is redrawn so the row checked before now shows unchecked.
                    notifyDataSetChanged()
                }
            }
        }
        report_rv.adapter = adapter

        report_submit.click { submit() }

        getReportClass()
    }

    /**
     * 获取举报理由
     */
    fun getReportClass() {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.get_report_class("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // Replaces whatever rows were shown before.
                    adapter.setList(it.data)
                }, {
                    ErrorUtils.chuliError(it, this)
                    // Loading is hidden on error as well as on completion, since only one of the
                    // two callbacks runs.
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    /**
     * 投诉举报: toasts the server's answer and closes.
     */
    fun submit() {
        val reason = adapter.data.firstOrNull { it.checked }
        // With no row checked nothing is sent, and the reader is asked to choose a reason.
        if (reason == null) {
            ToastUtil.showToast(this, getString(R.string.report_reason))
            return
        }
        // Example: video_id "42" sends type "1" with source "42"; an empty video_id sends type "2"
        // with user_id as source.
        val type = if (videoId.isNotEmpty()) "1" else "2"
        val source = if (videoId.isNotEmpty()) videoId else userId
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.report_video("asdaklsdfd", type, source, reason.id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    ToastUtil.showToast(this, it.msg)
                    // The screen closes only on a successful answer; on failure the reader stays
                    // and can send again.
                    finish()
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }
}
