/*
 * Shows the user's avatar full screen: initView puts the default head in place, makes a tap close
 * the screen and asks user_info, whose user_headerimg then replaces the picture. When that field
 * is empty the default head stays.
 */
package com.quaranix.giggling.page.my

import com.bumptech.glide.request.RequestOptions
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.ImageUtils
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils

import kotlinx.android.synthetic.main.activity_photo_view.*

/**
 * The logged-in user's avatar full screen (from user_info), or the default head when there is
 * none. A tap anywhere closes it.
 */
class PhotoViewActivity : BaseActivity() {

    override fun getContentView(): Int {
        return R.layout.activity_photo_view
    }

    override fun initView() {
        // The default head shows until user_info answers, and stays if the request fails.
        photo_img.setImageResource(R.mipmap.ic_head)
        photo_img.click { finish() }
        getUserInfo()
    }

    fun getUserInfo() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.user_info("asdaklsdfd", "")
                .compose(RxScheduler.Obs_io_main())
                .subscribe({
                    val img = it.data.user_info.user_headerimg
                    if (img.isNullOrEmpty()) {
                        photo_img.setImageResource(R.mipmap.ic_head)
                    } else {
                        // The default head also shows while the picture loads and when loading it
                        // fails.
                        ImageUtils.loadImage(
                            this, img, photo_img,
                            RequestOptions().placeholder(R.mipmap.ic_head).error(R.mipmap.ic_head)
                        )
                    }
                }, {
                    ErrorUtils.chuliError(it, this)
                })
        )
    }
}
