/*
 * Shows a paged list of users matching the typed keyword, each row with an avatar, a name and a
 * button that opens AddPersoinActivity for that user. getData is the single fetch path. The search
 * button, pull-to-refresh and a RESULT_OK return reset the page to 1 before calling it, while
 * load-more calls it with whatever page the previous response left. The page counter comes from
 * BaseRefLoadActivity, and getData's success handler is the only code here that advances it. A
 * RESULT_OK from the opened screen is also passed on to this activity's own caller.
 */
package com.quaranix.giggling.page.my

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseRefLoadActivity
import com.quaranix.giggling.entity.SearchUserEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.startActivityForResult

/**
 * 搜索用户列表
 */
class AddPersoinListActivity : BaseRefLoadActivity() {
    /**
     * Created in initView before the first request, so getData's handlers always have an adapter
     * to fill.
     */
    lateinit var adapter: BaseQuickAdapter<SearchUserEntity.Data, BaseViewHolder>
    override fun getContentView(): Int {
        return R.layout.activity_add_persoin_list;
    }

    override fun initView() {
        setRefresh(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout));
        adapter = object :
            BaseQuickAdapter<SearchUserEntity.Data, BaseViewHolder>(R.layout.item_add_persoin) {
            // Binds one search result; the button sends mt_number, phone and id as the extras
            // "mtnumber", "phone" and "id" under request code 123.
            override fun convert(holder: BaseViewHolder, item: SearchUserEntity.Data) {
                holder.apply {
                    val item_headImg = getView<CircleImageView>(R.id.item_headImg)
                    // If the avatar cannot be loaded, ic_head is shown instead.
                    var options = RequestOptions().error(R.mipmap.ic_head)
                    ImageUtils.loadClircleImage(
                        this@AddPersoinListActivity,
                        item.user_headerimg,
                        item_headImg,
                        options
                    )
                    setText(R.id.item_name, item.user_name)
                    itemView.findViewById<Button>(R.id.item_btn).click {
                        startActivityForResult<AddPersoinActivity>(
                            123, "mtnumber" to item.mt_number,
                            "phone" to item.phone,
                            "id" to item.id
                        )
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // The first load sends the keyword box's current text with the page the base class starts
        // from.
        getData()
        onViewClick()
    }

    private fun onViewClick() {
        findViewById<Button>(R.id.search_btn_search).click {
            // Resetting to page 1 makes the new keyword's results replace the old list instead of
            // being appended to it.
            setPage(1)
            getData()
        }

    }

    fun getData() {
        showLoading(1)
        // The keyword is read and trimmed when each request is built, so a later load-more uses
        // whatever text is in the box at that moment.
        compositeDisposable.add(
            RetrofitClient.getInstance().api.search_user(
                "asdaklsdfd",
                findViewById<EditText>(R.id.search_keywords).text.trim().toString(), page
            )
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // With page 1, a response of 10 users replaces the list and page becomes 2;
                    // the next load-more appends that page's users.
                    if (page == 1) {
                        adapter.setList(it.data.data)
                    } else {
                        adapter.addData(it.data.data)
                    }
                    // A non-empty page moves the counter forward; an empty page leaves it
                    // unchanged and stops further load-more, even when page 1 itself is empty.
                    if (it.data.data.size > 0)
                        page += 1
                    else smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }, {
                    // On failure the page is not advanced, so the next load-more asks for the same
                    // page again.
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        getData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // No reset here; this relies on the page already advanced by the last non-empty response.
        getData()
    }

    /**
     * The request code is not checked, so any RESULT_OK reloads the first page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            setPage(1)
            getData()
            // Tells this screen's caller that something changed in the screen it opened.
            setResult(Activity.RESULT_OK)
        }
    }

}
