/*
 * Base for fragments that wraps each content layout in a loading overlay, requests permissions,
 * switches child fragments and checks server responses. onAttach keeps the host as a BaseActivity,
 * onCreateView builds the overlay around the content, then onViewCreated calls initView and
 * initEvent in that order. The fragment's own overlay is counted through showFragmentLoading and
 * hideFragmentLoading, while showLoading and hideLoading forward to the host. Subscriptions added
 * to compositeDisposable are disposed in onDestroy.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.base.BaseResponse
import com.quaranix.giggling.store.PreferenceUtil
import com.quaranix.giggling.utils.ToastUtil
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {
    /**
     * Number of showFragmentLoading calls not yet matched by hideFragmentLoading.
     */
    private var loadingCount: Int = 0
    private var baseActivity: BaseActivity? = null
    private lateinit var loadingImage: ImageView
    val compositeDisposable = CompositeDisposable()

    abstract fun getContentView(): Int
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hard cast: attaching to a host that is not a BaseActivity throws here.
        baseActivity = activity as BaseActivity
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val baseLoadingView = layoutInflater.inflate(R.layout.activity_base_loading, null)
        // Because a root is passed, the content is attached to the loading layout and that root is
        // returned, so view is the container holding both.
        val view = layoutInflater.inflate(getContentView(), baseLoadingView as ViewGroup)
        loadingImage = baseLoadingView.findViewById(R.id.loading_image)
        // Content was added after the image, so without this the content would draw over the
        // loading image.
        loadingImage.bringToFront()
        if (loadingImage.drawable is Animatable) {
            (loadingImage.drawable as Animatable).start()
        }
        return view
    }

    open fun getToken() = PreferenceUtil.loadToken()

    fun initPrimission(perms: Array<String>) {
        XXPermissions.with(this).permission(perms)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String?>, all: Boolean) {

                }

                override fun onDenied(permissions: List<String?>, never: Boolean) {
                    // On permanent denial, opens the permission settings page for the denied
                    // permissions instead of asking again.
                    if (never) {
                        XXPermissions.startPermissionActivity(
                            activity,
                            permissions
                        )
                    }
                }
            })
    }

    lateinit var primissionResult: () -> Unit

    fun initPrimission(perm: String, primissionResult: () -> Unit) {
        XXPermissions.with(this).permission(perm)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String?>, all: Boolean) {
                    // The callback runs only when every requested permission was granted, not on
                    // partial grants.
                    if (all) {
                        primissionResult.invoke()
                    }
                }

                override fun onDenied(permissions: List<String?>, never: Boolean) {
                    if (never) {
                        XXPermissions.startPermissionActivity(
                            activity,
                            permissions
                        )
                    }
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
    }

    open fun initView() {

    }

    open fun initEvent() {

    }

    fun showLoading() {
        baseActivity?.showLoading(1)
    }

    open fun hideLoading() {
        baseActivity?.hideLoading()
    }

    fun showFragmentLoading() {
        if (loadingCount == 0) {
            // Only the first nested call shows the image; later calls just raise the count.
            loadingImage.visibility = View.VISIBLE
        }
        loadingCount++
    }

    fun hideFragmentLoading() {
        // Example: two shows then one hide leave 1 and the image stays; the next hide reaches 0
        // and hides it. A hide at 0 gives -1, which is reset to 0 below.
        loadingCount--
        if (loadingCount > 0) {
            return
        }
        loadingCount = 0
        loadingImage.visibility = View.GONE
        loadingImage.setOnClickListener(null)
    }

    /**
     * 添加并切换Fragment，新建时通过反射 newInstance() 创建
     *
     * @param fragmentClass  添加或切换对应Fragment
     * @param addToBackStack 为true时加入回退栈
     * @param containerViewId 添加fragment需要的父布局
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun addOrReuseFragment(
        fragmentClass: Class<out BaseFragment>,
        addToBackStack: Boolean,
        containerViewId: Int
    ) {
        // Tags are the class's simple name, so one instance per class is reused.
        val fragment = childFragmentManager.findFragmentByTag(fragmentClass.simpleName)
        val fragmentTransaction = childFragmentManager.beginTransaction()
        for (f in childFragmentManager.fragments) {
            // Hides every other visible child fragment, compared by exact class.
            if (f.javaClass != fragmentClass) {
                if (f.isAdded && !f.isHidden) {
                    fragmentTransaction.hide(f)
                }
            }
        }
        if (fragment == null) {
            //没有对应Fragment，新建并添加
            fragmentTransaction.add(
                containerViewId,
                fragmentClass.newInstance(),
                fragmentClass.simpleName
            )
        } else {
            //已有对应Fragment，直接显示
            fragmentTransaction.show(fragment)
        }
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null)
        }
        // Commits even after state was saved, at the cost of the change possibly being lost on
        // restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * 是否成功，返回码不为 401 时，进行 toast 提示
     */
    fun checkResponseWithToast(bean: BaseResponse): Boolean {
        var is401 = false
        if (bean.code == 401 ) {
            is401 = true
        }
        // Code 1 is success; 401 fails silently; any other code, e.g. 500, toasts the message and
        // returns false.
        if (bean.code == 1) {
            return true
        } else if (!is401) {
            ToastUtil.showToast(context, bean.msg)
        }
        return false

    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposes all subscriptions added to compositeDisposable when the fragment is destroyed.
        compositeDisposable.dispose()
    }
}
