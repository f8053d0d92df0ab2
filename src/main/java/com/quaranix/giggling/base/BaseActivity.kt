package com.quaranix.giggling.base

import android.graphics.Color
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.quaranix.giggling.R
import io.reactivex.disposables.CompositeDisposable
import unnamed.ActivityStack

/**
 * Base of every screen. onCreate puts the layout of getContentView() into the
 * activity_base_loading frame (whose loading_image lies over the content while a request runs),
 * wires the toolbar's back button to finish(), then calls initView(). Each activity is kept in
 * ActivityStack from onCreate to onDestroy, so clearAllActivity() can close them all.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Subscriptions of this screen; disposed in onDestroy. Ready at construction, so property
     * initializers of subclasses may use it.
     */
    val compositeDisposable = CompositeDisposable()

    private lateinit var loadingImage: ImageView

    /**
     * Qiniu upload manager. When the system property giggling.upload.url is set (e.g.
     * http://127.0.0.1:8080/upload, the server on this machine), every upload goes to that fixed
     * address; otherwise the SDK's own Qiniu hosts are used. Built on first use.
     */
    @get:JvmName("upDateManager")
    val upDateManager: UploadManager by lazy {
        val url = System.getProperty(UPLOAD_URL_PROPERTY)
        if (url == null) {
            UploadManager()
        } else {
            UploadManager(
                Configuration.Builder()
                    .zone(FixedZone(arrayOf(url.substringAfter("://"))))
                    .useHttps(url.startsWith("https://"))
                    .build()
            )
        }
    }

    fun getUpDateManager(): UploadManager = upDateManager

    abstract fun getContentView(): Int

    /**
     * Called once the content view is set.
     */
    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.screenManager.pushActivity(this)
        val baseLoadingView = layoutInflater.inflate(R.layout.activity_base_loading, null) as ViewGroup
        // With a root given, the content is added to the loading frame.
        layoutInflater.inflate(getContentView(), baseLoadingView)
        loadingImage = baseLoadingView.findViewById(R.id.loading_image)
        // Keeps the loading image drawn above the content added after it.
        loadingImage.bringToFront()
        loadingImage.visibility = View.GONE
        setContentView(baseLoadingView)
        findViewById<View>(R.id.toolbarBack)?.setOnClickListener { finish() }
        initView()
    }

    /**
     * Shows the loading image. Every caller passes 1.
     */
    fun showLoading(x: Int) {
        loadingImage.visibility = View.VISIBLE
        (loadingImage.drawable as? Animatable)?.start()
    }

    /**
     * true shows the loading image, false hides it.
     */
    fun showLoading(show: Boolean) {
        if (show) {
            showLoading(1)
        } else {
            hideLoading()
        }
    }

    /**
     * Hides the loading image. Subclasses also end their refresh gestures here.
     */
    open fun hideLoading() {
        (loadingImage.drawable as? Animatable)?.stop()
        loadingImage.visibility = View.GONE
    }

    /**
     * true: the screen shows dark (video) content that runs up under a transparent status bar
     * with light icons (home tab, video list). false: the content starts below a white status
     * bar with dark icons.
     */
    fun setStatusBarColor(transparent: Boolean) {
        if (transparent) {
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            window.statusBarColor = Color.WHITE
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Height of the status bar in pixels, 0 if the system does not name one.
     */
    fun getStatusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Asks for the permissions. When one is denied for good, opens the app's permission settings;
     * coming back from there arrives in onActivityResult with request code 1025.
     */
    fun initPrimission(perms: Array<String>) {
        XXPermissions.with(this).permission(perms)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String?>, all: Boolean) {

                }

                override fun onDenied(permissions: List<String?>, never: Boolean) {
                    if (never) {
                        XXPermissions.startPermissionActivity(
                            this@BaseActivity,
                            permissions
                        )
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        ActivityStack.screenManager.popActivity(this)
    }

    companion object {
        const val UPLOAD_URL_PROPERTY = "giggling.upload.url"
    }
}
