/*
 * A single shared engine is handed to PictureSelector through createGlideEngine(), and each of its
 * four load methods first asks canLoad() and then starts a Glide request bound to the given
 * context. The previewer overload decodes to a Bitmap through a custom view target, so it can
 * measure the image and choose between the plain ImageView and the long-image view. It reports
 * loading start and end through the optional callback. Folder and grid thumbnails are plain Glide
 * requests that fix a decode size and show the library's placeholder.
 */
package com.quaranix.giggling.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector's image loader, backed by Glide: full images for the previewer (very tall ones in
 * the library's long-image view), small centre-cropped thumbnails for the grid and album folders.
 * Loads for a screen that is finishing or gone are skipped.
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        /**
         * The private constructor plus this lazy holder mean every caller gets the same instance,
         * and Kotlin's default lazy initialises it once even across threads.
         */
        private val instance: GlideEngine by lazy { GlideEngine() }

        /**
         * Lets Java callers write GlideEngine.createGlideEngine() without going through Companion.
         */
        @JvmStatic
        fun createGlideEngine(): GlideEngine = instance
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        if (!canLoad(context)) return
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        if (!canLoad(context)) return
        // Loading as a Bitmap gives the real width and height, which decide the view below.
        Glide.with(context).asBitmap().load(url)
            .into(object : CustomViewTarget<ImageView, Bitmap>(imageView) {
                override fun onResourceLoading(placeholder: Drawable?) {
                    callback?.onShowLoading()
                }

                // A failure only hides the loading indicator; neither view is given an error
                // image.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback?.onHideLoading()
                }

                override fun onResourceCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback?.onHideLoading()
                    val isLong = MediaUtils.isLongImg(resource.width, resource.height)
                    // A tall image falls back to the plain ImageView when the caller passes no
                    // long-image view.
                    if (isLong && longImageView != null) {
                        longImageView.visibility = View.VISIBLE
                        imageView.visibility = View.GONE
                        longImageView.isQuickScaleEnabled = true
                        longImageView.isZoomEnabled = true
                        longImageView.setDoubleTapZoomDuration(100)
                        longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
                        longImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER)
                        longImageView.setImage(ImageSource.cachedBitmap(resource))
                    } else {
                        // Hiding the long view keeps one left visible by an earlier tall image
                        // from staying on screen.
                        longImageView?.visibility = View.GONE
                        imageView.visibility = View.VISIBLE
                        imageView.setImageBitmap(resource)
                    }
                }
            })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        if (!canLoad(context)) return
        // The 180x180 override scaled by 0.5 decodes at about 90x90 before the crop and 8 px
        // rounded corners.
        Glide.with(context).asBitmap().load(url)
            .override(180, 180)
            .sizeMultiplier(0.5f)
            .transform(CenterCrop(), RoundedCorners(8))
            .placeholder(com.luck.picture.lib.R.drawable.picture_image_placeholder)
            .into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        if (!canLoad(context)) return
        // Grid cells decode at 200x200, centre-cropped to fill the square.
        Glide.with(context).load(url)
            .override(200, 200)
            .centerCrop()
            .placeholder(com.luck.picture.lib.R.drawable.picture_image_placeholder)
            .into(imageView)
    }

    private fun canLoad(context: Context?): Boolean {
        if (context == null) return false
        // Non-Activity contexts, such as the application context, always pass this check.
        if (context is Activity) return !context.isFinishing && !context.isDestroyed
        return true
    }
}
