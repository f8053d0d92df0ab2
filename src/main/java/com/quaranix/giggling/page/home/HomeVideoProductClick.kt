/*
 * Opens ProductDetailsActivity when a video row's product label is clicked, passing the video
 * item's id as the id extra. It then calls the fragment's setPlayerCanResume with false.
 */
package com.quaranix.giggling.page.home

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaranix.giggling.entity.HomeVideoListEntity
import org.jetbrains.anko.startActivity

/**
 * 商品点击跳转商品详情
 */
class HomeVideoProductClick(
    private val host: BaseQuickAdapter<*, *>,
    private val item: HomeVideoListEntity.Data,
    private val fragment: HomeVideoFragment
) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        host.context.startActivity<ProductDetailsActivity>("id" to item.id)
        fragment.setPlayerCanResume(false)
    }
}
