/*
 * Loads images into views through Glide. Every method builds a request from a context, a source of
 * any type Glide accepts, and a target view, and calls dontAnimate so the image appears without
 * Glide's transition. The overloads differ only in the RequestOptions they apply: the caller's own
 * options, centre-crop with the launcher-background drawable as placeholder and error image, an
 * error-only head image for CircleImageView, or a RoundedCorners bitmap transform. No state is
 * kept between calls.
 */
package com.quaranix.giggling.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.quaranix.giggling.R
import de.hdodenhof.circleimageview.CircleImageView

object ImageUtils {


    fun loadImage(context: Context, url: Any?, img: ImageView) {

        Glide.with(context)
                .load(url).dontAnimate()
                .into(img)
    }

    fun loadImage(context: Context, url: Any?, img: ImageView, option: RequestOptions) {

        Glide.with(context)
                .load(url).apply(option).dontAnimate()
                .into(img)
    }

    fun loadImageError(context: Context, url: Any?, img: ImageView) {
        // centerCrop scales the image to fill the view and crops what overflows. The placeholder
        // shows while the load runs, and the error drawable shows if the load fails.
        val options = RequestOptions().centerCrop()
                .placeholder(R.drawable.ic_launcher_background)
                .error(R.drawable.ic_launcher_background)

        Glide.with(context)
                .load(url).apply(options).dontAnimate()
                .into(img)
    }

    fun loadClircleImage(context: Context, url: Any?, img: CircleImageView) {
        // Only an error image is set here, so a failed load shows the head mipmap inside the
        // circular view.
        val options = RequestOptions().error(R.mipmap.ic_head)

        Glide.with(context)
                .load(url).apply(options).dontAnimate()
                .into(img)
    }

    fun loadClircleImage(context: Context, url: Any?, img: CircleImageView, option: RequestOptions) {

        Glide.with(context)
                .load(url).apply(option).dontAnimate()
                .into(img)
    }

    fun loadClircleImageError(context: Context, url: Any?, img: CircleImageView) {
        val options = RequestOptions().centerCrop()
                .placeholder(R.drawable.ic_launcher_background)
                .error(R.drawable.ic_launcher_background)


        Glide.with(context)
                .load(url).apply(options).dontAnimate()
                .into(img)
    }


    /**
     * The RoundedCorners transform is applied after option, so in Glide's merge it takes
     * precedence over any transformation already in option. radis is the corner radius in pixels.
     */
    fun loadRedisImage(context: Context, url: Any?, img: ImageView, option: RequestOptions, radis: Int) {
        Glide.with(context)
                .load(url).apply(option).apply(RequestOptions.bitmapTransform(RoundedCorners(radis))).dontAnimate()
                .into(img)
    }

    /**
     * Same rounding as the overload above, but with Glide's default options for everything else.
     */
    fun loadRedisImage(context: Context, url: Any?, img: ImageView, radis: Int) {
        Glide.with(context)
                .load(url).apply(RequestOptions.bitmapTransform(RoundedCorners(radis))).dontAnimate()
                .into(img)
    }

}
