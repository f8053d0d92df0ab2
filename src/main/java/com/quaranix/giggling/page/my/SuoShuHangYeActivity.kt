/*
 * Lets the user pick one industry from groups loaded from the server, each group shown as a row of
 * tappable tags inside a RecyclerView. getData fills the adapter, and each row's TagAdapter builds
 * one TextView per HangYe that carries the entry's three values on the view itself. A tap on a
 * tag, or on the right title, builds a HangYe, returns it under "data" with RESULT_OK and
 * finishes. When a "type" extra was given, the same entry is also posted on RxBus with the tag
 * "hangye".
 */
package com.quaranix.giggling.page.my

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.entity.HangYeEntity.HangYe
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class SuoShuHangYeActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_suo_shu_hang_ye
    /**
     * Each adapter item is a whole group of industries, so one row holds one TagFlowLayout with
     * all entries of that group.
     */
    lateinit var adapter: BaseQuickAdapter<ArrayList<HangYe>, BaseViewHolder>
    /**
     * Non-null only when the caller passed "type"; a selection is then also broadcast over RxBus
     * as well as returned as the activity result.
     */
    var type: String? = null
    override fun initView() {
        type = intent.getStringExtra("type")
        adapter = object : BaseQuickAdapter<ArrayList<HangYe>, BaseViewHolder>(
            R.layout.item_hangye,
            null
        ) {
            override fun convert(helper: BaseViewHolder, item: ArrayList<HangYe>) {
                val tagFlow = helper.getView<TagFlowLayout>(R.id.tagLayout)
                tagFlow.adapter = object : TagAdapter<HangYe>(item) {
                    override fun getView(
                        parent: FlowLayout,
                        position: Int,
                        t: HangYe
                    ): View {
                        val tv = LayoutInflater.from(this@SuoShuHangYeActivity)
                            .inflate(
                                R.layout.tag_tv,
                                parent,
                                false
                            ) as TextView
                        tv.text = t.`val`
                        // The id goes in the view tag and the sort value in the hint, so the click
                        // listener can rebuild the HangYe from the view alone.
                        tv.tag = t.id
                        tv.hint = t.sort
                        return tv
                    }
                }
                // Tapping a tag returns the chosen industry to the caller
                tagFlow.setOnTagClickListener { view, position, parent ->
                    val tv = view.findViewById<TextView>(R.id.item_tv)
                    // The arguments are read back in the order getView stored them: tag, then
                    // text, then hint.
                    val hangYe = HangYe(
                        tv.tag.toString(), tv.text.toString(), tv.hint.toString()
                    )
                    val resultIntent = Intent()
                    if (type != null) {
                        RxBus.getDefault().post(hangYe, "hangye")
                    }
                    resultIntent.putExtra("data", hangYe)
                    setResult(RESULT_OK, resultIntent)
                    finish()
                    // Returning true marks the tag click as handled.
                    true
                }

            }

        }
        // The empty view shows whenever the list has no items, which includes the time before the
        // request answers and after a failed request.
        adapter.setEmptyView(EmptyViewUtils.getEmptyView(this))
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // This runs after the adapter is attached, because the success callback writes into it.
        getData()

        // Returns an entry without id, labelled with the generic industry title
        findViewById<TextView>(R.id.rightTitle).click {
            val hangYe = HangYe(
               "","行业",""
            )
            val resultIntent = Intent()
            if (type != null) {
                RxBus.getDefault().post(hangYe, "hangye")
            }
            resultIntent.putExtra("data", hangYe)
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    /**
     * The loading indicator is hidden in the error and completion callbacks, not in the item
     * callback; the item callback replaces the adapter's list with the response data.
     */
    fun getData() {
        showLoading(1)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.get_industry("YOUR_APP_KEY")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({ t ->
                    adapter.setList(t.data)
                }, { e ->
                    ErrorUtils.chuliError(e, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }
}
