/*
 * Shows one user's list of agent applications and lets the viewer approve, reject, delete, preview
 * ID images of, or change the commission ratio of each agent. initView reads user_id, builds the
 * row adapter and loads page 1 through getData. Row buttons call the network methods. After a
 * successful check or ratio edit, page is reset to 1 and the list is reloaded; a delete removes
 * just that row. The page counter, adapter and user_id are shared by all these calls. initView
 * must set user_id and adapter before getData runs, because both are lateinit.
 */
package com.quaranix.giggling.page.my

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseRefLoadActivity
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.dialog.TiChengBiLiePopup
import com.quaranix.giggling.entity.TwoAgentListEntity
import com.quaranix.giggling.listener.YesOnClickListenerNew
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.utils.GlideEngine
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import de.hdodenhof.circleimageview.CircleImageView

class AgencyAuditActivity : BaseRefLoadActivity() {

    /**
     * Filled from the "user_id" extra and sent with every list request; a missing extra becomes
     * the text "null", because toString is called on a nullable String.
     */
    lateinit var user_id: String
    /**
     * Built in initView. getData replaces or appends its rows, and two_agent_delete removes rows
     * from it by position.
     */
    lateinit var adapter: BaseQuickAdapter<TwoAgentListEntity.Data, BaseViewHolder>

    override fun initView() {
        user_id = intent.getStringExtra("user_id").toString()
        // Registers the refresh layout with the base class, which then routes pull-to-refresh and
        // load-more to onRefresh and onLoadMore below.
        setRefresh(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
        adapter =
            object : BaseQuickAdapter<TwoAgentListEntity.Data, BaseViewHolder>(R.layout.item_agency_audit) {
                // Sets each row's look from item.status. Status "1" (pending) shows the
                // approve/reject buttons and the first preview link. Status "2" (approved) shows
                // the commission text, the second preview link and the edit/delete buttons. Status
                // "3" (rejected) hides both button groups and the commission text. Click handlers
                // are attached again on every bind, so each one acts on the item currently bound.
                override fun convert(holder: BaseViewHolder, item: TwoAgentListEntity.Data) {
                    ImageUtils.loadClircleImage(
                        this@AgencyAuditActivity,
                        item.user_headerimg,
                        holder.itemView.findViewById<CircleImageView>(R.id.item_headIcon)
                    )
                    // Only statuses "1" and "2" assign a name. For "3" or any other value the name
                    // view is set to the empty string.
                    var nameText: String? = ""
                    // A pending row shows the applicant's name followed by a fixed phrase stating
                    // that they applied to become your agent.
                    if (item.status.equals("1")) {
                        nameText = item.user_name + "申请成为你代理"
                        holder.itemView.findViewById<TextView>(R.id.statue).isSelected = false
                        holder.itemView.findViewById<TextView>(R.id.statue).text = "申请中"
                        holder.itemView.findViewById<LinearLayout>(R.id.button_layout)
                            .visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.chakan_no).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.chakan_yes).visibility =
                            View.GONE
                        holder.itemView.findViewById<LinearLayout>(R.id.item_btn_parent).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextView>(R.id.tc_text).visibility =
                            View.GONE
                    } else if (item.status.equals("2")) {
                        nameText = item.user_name
                        holder.itemView.findViewById<TextView>(R.id.statue).isSelected = true
                        holder.itemView.findViewById<TextView>(R.id.statue).text = "已通过"
                        holder.itemView.findViewById<TextView>(R.id.chakan_no).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextView>(R.id.chakan_yes).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tc_text).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tc_text).text =
                            "提成比列:" + item.per_of_com
                        holder.itemView.findViewById<LinearLayout>(R.id.button_layout)
                            .visibility = View.GONE
                        holder.itemView.findViewById<LinearLayout>(R.id.item_btn_parent).visibility =
                            View.VISIBLE
                    } else if (item.status.equals("3")) {
                        // This branch does not touch the visibility of chakan_no or chakan_yes, so
                        // those views keep whatever state the recycled holder last had.
                        holder.itemView.findViewById<TextView>(R.id.statue).isSelected = false
                        holder.itemView.findViewById<TextView>(R.id.statue).text = "已拒绝"
                        holder.itemView.findViewById<TextView>(R.id.tc_text).visibility =
                            View.GONE
                        holder.itemView.findViewById<LinearLayout>(R.id.button_layout)
                            .visibility = View.GONE
                        holder.itemView.findViewById<LinearLayout>(R.id.item_btn_parent).visibility =
                            View.GONE
                    }
                    holder.setText(R.id.name, nameText)
                        .setText(R.id.phoneBt, item.phone)
                    // Both preview links (pending and approved) call two_agent_look with the row's
                    // member_user_id; the !! throws if that id is null.
                    holder.itemView.findViewById<TextView>(R.id.chakan_no).click {
                        two_agent_look(item.member_user_id!!)
                    }
                    // Reject and approve each ask for confirmation first. OK sends status "3" or
                    // "2" through two_agent_check, which matches the statuses that convert maps to
                    // "rejected" and "approved".
                    holder.itemView.findViewById<Button>(R.id.item_btn_no).click {
                        HintDialog(object : HintDialog.BtnClickListener {
                            override fun okBtn(dialog: HintDialog) {
                                two_agent_check(item.member_user_id!!, "3")
                                dialog.dismiss()
                            }
                        }, "温馨提示", "是否拒绝" + item.user_name + "的代理申请？", null).show(
                            supportFragmentManager,
                            ""
                        )
                    }
                    holder.itemView.findViewById<Button>(R.id.item_btn_yes).click {
                        HintDialog(object : HintDialog.BtnClickListener {
                            override fun okBtn(dialog: HintDialog) {
                                two_agent_check(item.member_user_id!!, "2")
                                dialog.dismiss()
                            }
                        }, "温馨提示", "是否通过" + item.user_name + "的代理申请？", null).show(
                            supportFragmentManager,
                            ""
                        )
                    }
                    holder.itemView.findViewById<TextView>(R.id.chakan_yes).click {
                        two_agent_look(item.member_user_id!!)
                    }
                    // Opens the commission-ratio popup. The text it returns is passed unchanged to
                    // edit_sale_tichen, and a null text is sent as "null" because toString is
                    // called on it.
                    holder.itemView.findViewById<Button>(R.id.item_btn).click {
                        var tiChengBiLiePopup = TiChengBiLiePopup(
                            this@AgencyAuditActivity,
                            object : YesOnClickListenerNew {
                                override fun onYesClick(text: String?) {
                                    edit_sale_tichen(item.member_user_id!!, text.toString())
                                }
                            })
                        XPopup.Builder(this@AgencyAuditActivity)
                            .asCustom(tiChengBiLiePopup)
                            .show()
                    }
                    holder.itemView.findViewById<Button>(R.id.item_btn_2).click {
                        HintDialog(object : HintDialog.BtnClickListener {
                            override fun okBtn(dialog: HintDialog) {
                                // holder.layoutPosition is read when OK is pressed, not when the
                                // handler was attached, so the position still matches if rows
                                // above moved in the meantime.
                                two_agent_delete(item.member_user_id!!, holder.layoutPosition)
                                dialog.dismiss()
                            }
                        }, "温馨提示", "是否删除" + item.user_name + "的代理权", null).show(
                            supportFragmentManager,
                            ""
                        )
                    }
                }
            }

        // Shown by the adapter whenever its list is empty, for example after the first page
        // returns no rows.
        adapter.setEmptyView(EmptyViewUtils.getEmptyView(this))
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        // Initial load; page comes from the base class and is assumed to start at 1.
        getData()
    }

    /**
     * Deletes an agent on the server. On success it removes only the row at pos instead of
     * reloading, so page is left unchanged.
     */
    fun two_agent_delete(memberUserId: String, pos: Int) {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.two_agent_delete("asdaklsdfd", memberUserId)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    adapter.removeAt(pos)
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    /**
     * Sends the new commission ratio. On success it reloads from page 1 so the row shows the
     * updated per_of_com.
     */
    fun edit_sale_tichen(memberUserId: String, perOfCom: String) {
        compositeDisposable.add(
            RetrofitClient.getInstance().api
                .two_agent_update("asdaklsdfd", memberUserId, perOfCom)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    page = 1
                    getData()
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    /**
     * Sets an application's status on the server, then reloads from page 1 so the row's layout
     * follows its new status.
     */
    fun two_agent_check(id: String, status: String) {
        compositeDisposable.add(
            RetrofitClient.getInstance().api
                .two_agent_check("asdaklsdfd", id, status, "1")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    page = 1
                    getData()
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    /**
     * Fetches the agent's ID images and opens a full-screen preview. It builds three LocalMedia
     * entries whose compressed paths are id_card, id_card_back and hand_id_card, in that order,
     * and the preview opens at index 0.
     */
    fun two_agent_look(id: String) {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.two_agent_look("asdaklsdfd", id)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    var localMedia: MutableList<LocalMedia> = ArrayList<LocalMedia>()
                    var item: LocalMedia = LocalMedia()
                    item.setCompressPath(it.data.id_card)
                    item.setPath(it.data.id_card)
                    item.setCompressed(true)
                    item.setDuration(0)
                    item.setCut(false)
                    item.setMimeType("image/jpeg")
                    item.setNum(1)
                    item.position = 0
                    localMedia.add(item)

                    var item1: LocalMedia = LocalMedia()
                    item1.setCompressPath(it.data.id_card_back)
                    item1.setPath(it.data.id_card)
                    item1.setCompressed(true)
                    item1.setDuration(0)
                    item1.setCut(false)
                    item1.setMimeType("image/jpeg")
                    item1.setNum(1)
                    item1.position = 0
                    localMedia.add(item1)

                    var item2: LocalMedia = LocalMedia()
                    item2.setCompressPath(it.data.hand_id_card)
                    item2.setPath(it.data.id_card)
                    item2.setCompressed(true)
                    item2.setDuration(0)
                    item2.setCut(false)
                    item2.setMimeType("image/jpeg")
                    item2.setNum(1)
                    item2.position = 0
                    localMedia.add(item2)

                    // openExternalPreview(0, ...) starts at the first entry, the id_card image.
                    PictureSelector.create(this)
                        .themeStyle(R.style.picture_default_style) // xml设置主题
                        .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
                        .openExternalPreview(0, localMedia)
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    /**
     * Loads the page held in page. Page 1 replaces the adapter's rows; any other page appends
     * them. For example, if page 1 returns 10 rows, the list is set and page becomes 2. A later
     * load-more that returns 0 rows appends nothing, leaves page at 2 and marks the footer as
     * having no more data.
     */
    fun getData() {
        // The loading indicator is hidden by both the error and the completion callbacks, so it
        // goes away whether the call succeeds or fails.
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api
                .two_agent_list("asdaklsdfd", user_id, page)
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    if (page == 1) {
                        adapter.setList(it.data.data)
                    } else {
                        adapter.addData(it.data.data)
                    }
                    // page only advances when rows arrived, so repeating the load after an empty
                    // reply asks for the same page again.
                    if (it.data.data.size > 0) {
                        page += 1
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to 1 makes getData replace the whole list rather than append to it.
        page = 1
        getData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Requests the page counter already advanced by the last non-empty response.
        getData()
    }

    override fun getContentView(): Int {
        return R.layout.activity_agency_audit
    }
}
