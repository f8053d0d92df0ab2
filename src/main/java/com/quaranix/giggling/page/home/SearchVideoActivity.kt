/*
 * Searches videos by keyword with optional type, industry and area filters and shows the results
 * as a paged list with pull-to-refresh and load-more. initView builds the hot-city list and the
 * adapter, wires the clicks and runs a first search. Each filter action resets the page to 1 and
 * then calls search_video, which replaces the list on page 1 and appends on later pages. The page
 * counter it shares with refresh and load-more advances only after a non-empty page arrives. The
 * area comes from the CityPicker dialog and the industry from the result of SuoShuHangYeActivity.
 */
package com.quaranix.giggling.page.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.rxbus.RxBus
import com.luck.picture.lib.tools.SPUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseRefLoadActivity
import com.quaranix.giggling.citypicker.CityPicker
import com.quaranix.giggling.citypicker.adapter.OnPickListener
import com.quaranix.giggling.citypicker.model.City
import com.quaranix.giggling.citypicker.model.HotCity
import com.quaranix.giggling.citypicker.model.LocateState
import com.quaranix.giggling.citypicker.model.LocatedCity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.entity.HangYeEntity
import com.quaranix.giggling.entity.HomeVideoListEntity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.my.SuoShuHangYeActivity
import com.quaranix.giggling.utils.EmptyViewUtils
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.activity_search_video.*
import kotlinx.android.synthetic.main.item_hot_player.view.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class SearchVideoActivity:BaseRefLoadActivity(){
    lateinit var adapter: BaseQuickAdapter<HomeVideoListEntity.Data, BaseViewHolder>
    private var mHotCities: MutableList<HotCity> = ArrayList()
    /**
     * Request code sent to SuoShuHangYeActivity and matched again in onActivityResult.
     */
    val HANGYE_CODE= 654
    /**
     * Sent as-is to search_video; it stays empty until cp_sp sets it to "2" or sh_sp sets it to
     * "1".
     */
    var type=""
    var industry_id=""
    /**
     * -1 means no area filter, so search_video sends an empty area string; picking the -1 "全国" hot
     * city brings this back to that state.
     */
    var arae_id=-1
    override fun getContentView(): Int {
       return R.layout.activity_search_video
    }

    @SuppressLint("WrongConstant")
    override fun initView() {
        setRefresh(smart_refresh)
        search_layout.setPadding(0,getStatusBarHeight(),0,0)
        // The first entry uses id -1, which onPick copies into arae_id to clear the area filter.
        mHotCities.add(HotCity(-1, "全国", "全国", "", "", "", ""))
        mHotCities.add(HotCity(801,"上海","上海","","121.472644","31.231706","S"))
        mHotCities.add(HotCity(1965,"广州","广州","","113.280637","23.125178","G"))
        mHotCities.add(HotCity(934,"杭州","杭州","","120.153576","30.287459","H"))
        mHotCities.add(HotCity(2368,"成都","成都","","104.065735","30.659462","C"))
        adapter = object : BaseQuickAdapter<HomeVideoListEntity.Data, BaseViewHolder>(R.layout.item_hot_player) {
            override fun convert(holder: BaseViewHolder, item: HomeVideoListEntity.Data) {
                ImageUtils.loadImage(holder.itemView.item_img.context, item.cover_img, holder.itemView.item_img)
                holder.itemView.item_title.text = item.title
                holder.itemView.click {
                    // Passes the adapter's whole current list and the tapped row's position, so
                    // the next screen can start at that item.
                    startActivity<VideoListActivity>("data" to data, "postion" to holder.layoutPosition)
                    RxBus.getDefault().post("", Global.ISPLAY)
                }
            }

        }
        adapter.setEmptyView(EmptyViewUtils.getEmptyView(this))
        search_rv.adapter = adapter
        onViewClick()
        search_video()
    }

    /**
     * Every control first hides the type_parent panel, except search_tab_type, which toggles it.
     */
    private fun onViewClick() {
        search_tab_location.click {
            type_parent.visibility=View.GONE
            showLocaitionDialog()
        }
        search_tab_industry.click {
            type_parent.visibility=View.GONE
            startActivityForResult<SuoShuHangYeActivity>(HANGYE_CODE)
        }
        search_btn_search.click {
            type_parent.visibility=View.GONE
            setPage(1)
            search_video()
        }
        search_tab_type.click {
            chengeVis()
        }
        type_view.click {
            type_parent.visibility=View.GONE
        }
        cp_sp.click {
            type_parent.visibility=View.GONE
            setPage(1)
            type="2"
            search_video()
        }
        sh_sp.click {
            type_parent.visibility=View.GONE
            setPage(1)
            type="1"
            search_video()
        }
    }
    /**
     * Called for the first load, for new filters, for refresh and for load-more; which page it
     * fetches depends on setPage having run first.
     */
    fun search_video(){
        showLoading(1)
        // The two branches differ only in the area argument: an empty string when arae_id is -1,
        // otherwise the id as text.
        if(arae_id==-1) {
            compositeDisposable.add(RetrofitClient.getInstance().api.search_video(
                "asdaklsdfd",
                search_keywords.text.trim().toString(),type,industry_id,"",
                    getPage()
            )
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                   // Page 1 replaces the list and later pages append; for example, after pages 1
                   // and 2 the next call asks for page 3 and adds its rows to the end.
                   if(getPage()==1){
                       adapter.setList(it.data.data)
                   }else{
                       adapter.addData(it.data.data)
                   }
                    // An empty page leaves the counter unchanged, so the next load-more asks for
                    // that same page again.
                    if(it.data.data.size>0){
                        setPage(getPage()+1)
                    }
                }, { e ->
                    ErrorUtils.chuliError(e,this)
                    // The loading indicator is hidden on error as well as on completion.
                    hideLoading()
                }, {
                    hideLoading()
                })
            )
        }else{
            compositeDisposable.add(RetrofitClient.getInstance().api.search_video(
                "asdaklsdfd",
                search_keywords.text.trim().toString(),type,industry_id,arae_id.toString(),
                    getPage()
            )
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    if(getPage()==1){
                        adapter.setList(it.data.data)
                    }else{
                        adapter.addData(it.data.data)
                    }
                    if(it.data.data.size>0){
                        setPage(getPage()+1)
                    }
                }, { e ->
                    ErrorUtils.chuliError(e,this)
                    hideLoading()
                }, {
                    hideLoading()
                })
            )
        }
    }
    private fun chengeVis() {
        // Clicking search_tab_type switches the panel between shown and hidden.
        if(type_parent.visibility==View.VISIBLE){
            type_parent.visibility=View.GONE
        }else{
            type_parent.visibility=View.VISIBLE
        }
    }
    /**
     * Each call builds a new picker; setLocatedCity(null) leaves the located entry to be filled in
     * by onLocate.
     */
    private fun showLocaitionDialog() {
        CityPicker.from(this)
            .enableAnimation(true)
            .setLocatedCity(null)
            .setHotCities(mHotCities)
            .setOnPickListener(object : OnPickListener {
                override fun onPick(position: Int, data: City) {

                    search_location.text=data.name
                    // The chosen city's id becomes the area filter, and the search restarts from
                    // page 1.
                    arae_id=data.id
                    setPage(1)
                    search_video()
                }

                override fun onLocate() {
                    // Uses the city, lon and lat saved in SPUtils; if no city is saved, the
                    // located entry is never completed.
                    if (SPUtils.getInstance().getString("city") != null&&SPUtils.getInstance().getString("city") !="") {
                        CityPicker.from(this@SearchVideoActivity).locateComplete(
                            LocatedCity(
                                SPUtils.getInstance().getString("city"),
                                "", SPUtils.getInstance().getString("lon"), SPUtils.getInstance().getString("lat")

                            ), LocateState.SUCCESS
                        )
                    }
                }

                override fun onCancel() {

                }
            })
            .show()
    }
    /**
     * Refresh starts over at page 1, so the response replaces the list.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        setPage(1)
        search_video()
    }

    /**
     * Load-more keeps the current page, which search_video already advanced after the last
     * non-empty response.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        search_video()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are used only when they are OK and carry this screen's request code; the Intent
        // must hold a HangYe under "data".
        if(resultCode==Activity.RESULT_OK&&requestCode==HANGYE_CODE){
            val hangYe=data!!.getSerializableExtra("data") as HangYeEntity.HangYe
            search_industry.text=hangYe.`val`
            // The industry id replaces any earlier one and is sent on the next search.
            industry_id=hangYe.id
            // A new filter starts over, so the next load replaces the list from page 1.
            setPage(1)
        }
    }
}
