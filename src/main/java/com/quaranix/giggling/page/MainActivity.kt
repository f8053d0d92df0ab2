/*
 * Hosts a four-tab bottom navigation that shows one of four fragments at a time and swaps them
 * with show/hide transactions. The fragment list order sets each tab's index, and currentTabIndex
 * tracks which tab is showing. Button clicks and RxBus events lead into chengeBttom and then tab,
 * so the button highlight and the visible fragment stay in step. A home refresh spinner is started
 * by the home button and stopped by dissmissRefres. A background thread posts a message-refresh
 * event every five seconds, and on start the activity asks the server for an app update, which can
 * lead to a download and install.
 */
package com.quaranix.giggling.page

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.RadioButton

import androidx.fragment.app.Fragment

import com.blankj.rxbus.RxBus
import com.flyco.dialog.widget.ActionSheetDialog
import com.lxj.xpopup.XPopup
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.dialog.UpdatePopup
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.follow.FollowFragment
import com.quaranix.giggling.page.home.HomeFragment
import com.quaranix.giggling.page.home.PublishTaskActivity
import com.quaranix.giggling.page.message.MessageFragment
import com.quaranix.giggling.page.my.MyFragment
import com.quaranix.giggling.page.video.ReleaseVideoActivity
import com.quaranix.giggling.utils.InstallUtils
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.UpdateManager
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.utils.ext.clickLogin
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.umeng.socialize.UMShareAPI

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.startActivity

import unnamed.ActivityStack

class MainActivity : BaseActivity() {


    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private var time: Long = 0
    /**
     * The position of each fragment in this list is its tab index: 0 home, 1 follow, 2 message, 3
     * mine.
     */
    private val mFragments = ArrayList<Fragment>()
    /**
     * -1 means no fragment is showing yet, so the first call to tab has nothing to hide.
     */
    private var currentTabIndex = -1
    private var isRef = false//判断是否在刷新页面
    private var thread: Thread? = null//定时器


    override fun getContentView(): Int {
        return R.layout.activity_main
    }

    override fun initView() {

        // Created before checkUpdate runs, while the activity is being set up.
        update = UpdateManager(this)

        mFragments.add(HomeFragment())
        mFragments.add(FollowFragment())
        mFragments.add(MessageFragment())
        mFragments.add(MyFragment())
        initRxBus()
        initClick()
        home.isSelected = true
        // currentTabIndex is still -1 here, so this call adds and shows HomeFragment without
        // hiding anything.
        tab(0)

        initMsgLoop()

        checkUpdate()

    }

    /**
     * 定时刷新角标数量
     */
    private fun initMsgLoop(){
        // Loops until the thread is interrupted or the field is cleared, posting every 5000 ms;
        // onDestroy interrupts it, which ends the sleep and breaks the loop.
        thread = Thread {
            while(true){
                if(thread != null){
                    if(thread!!.isInterrupted)
                        break
                    // Posts an empty string under the REFRESH_MSG_DATA tag, so the subscribers of
                    // that tag update their badge counts.
                    RxBus.getDefault().post("", Global.REFRESH_MSG_DATA)
                    try {
                        Thread.sleep(5000)
                    } catch (e: InterruptedException) {
                        break
                    }
                }else{
                    break
                }
            }
        }
        thread!!.start()
    }


    private fun initRxBus() {
        // Any event posted under the tag "isRef" stops the home refresh animation.
        RxBus.getDefault().subscribe(this,"isRef", object: RxBus.Callback<String>() {
            override fun onEvent(t: String) {
                dissmissRefres()
            }
        })
        // An event tagged "tab0" switches back to the home tab in the same way that a home click
        // from another tab does.
        RxBus.getDefault().subscribe(this,"tab0", object: RxBus.Callback<String>() {
            override fun onEvent(t: String) {
                chengeBttom(home)
                tab(0)
                tab_layout.setBackgroundResource(R.color.colorTranslucent)
            }
        })
    }

    private fun initClick() {
        home.click {
            // A click on home while home is already showing starts a refresh instead of switching
            // tabs.
            if (currentTabIndex == 0) {
                // Posts the string "isRef" under the REFRESH_HOME tag for the home page to pick
                // up.
                RxBus.getDefault().post("isRef", Global.REFRESH_HOME)
                isRef = true//正在刷新中
                // Hides the home button and spins the refresh image in its place; the linear
                // interpolator keeps the rotation speed even. dissmissRefres undoes this.
                img_home_refresh.visibility = View.VISIBLE
                home.visibility = View.GONE

                val circleRotate = AnimationUtils.loadAnimation(this@MainActivity, R.anim.anim_round_rotate)
                val lin = LinearInterpolator()
                circleRotate.interpolator = lin
                if (circleRotate != null) {
                    img_home_refresh!!.startAnimation(circleRotate)
                }
                return@click
            } else {
                chengeBttom(home)
                tab(0)
                tab_layout.setBackgroundResource(R.color.colorTranslucent)
            }
        }
        // Each of the other tabs first cancels any running home refresh, so the spinner does not
        // stay up on a non-home tab, and uses a black bar background.
        attention.clickLogin {
            dissmissRefres()//取消正在刷新
            chengeBttom(attention)
            tab(1)
            tab_layout.setBackgroundResource(R.color.black)
        }
        message.clickLogin {
            dissmissRefres()//取消正在刷新
            chengeBttom(message)
            tab(2)
            tab_layout.setBackgroundResource(R.color.black)
        }
        mine.clickLogin {
            dissmissRefres()//取消正在刷新
            chengeBttom(mine)
            tab(3)
            tab_layout.setBackgroundResource(R.color.black)
        }

        //发布
        release.clickLogin {
            // Shows a two-item action sheet: position 0 opens ReleaseVideoActivity and any other
            // position opens PublishTaskActivity.
            val name = arrayOf("发布视频", "发布任务")
            val dialog = ActionSheetDialog(this, name, null)
            dialog.title("发布")
            dialog.titleTextSize_SP(12f)
            dialog.itemTextSize(14.5f)
            dialog.show()
            dialog.setOnOperItemClickL { adapterView, view, position, id ->
                if (position == 0){
                    startActivity<ReleaseVideoActivity>()
                }else{
                    startActivity<PublishTaskActivity>()
                }
                dialog.dismiss()
            }

        }
    }

    private fun tab(index: Int) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Out-of-range indexes and the tab that is already showing are ignored, so repeated clicks
        // do not rebuild the transaction.
        if (index < 0 || index >= mFragments.size) {
            return
        }

        if (currentTabIndex == index) {
            return
        }
        (mFragments[1] as FollowFragment).setCanPause(true)//全部暂停
        (mFragments[0] as HomeFragment).setCanPause(true)//全部暂停
        // Each fragment is added to the container only once, the first time its tab is opened, and
        // after that it is only shown or hidden.
        if (!(mFragments[index]).isAdded) {
            transaction.add(R.id.home_container, mFragments[index],
                    mFragments[index].toString())
        }

        // Only a direct switch between tabs 0 and 1 clears the pause flag on the tab being left.
        // For example, going from 1 to 0 sets FollowFragment back to false, while going from 0 to
        // 2 leaves both set to true.
        if (currentTabIndex == 0 ||
                currentTabIndex == 1) {

            if (index == 0) {
                (mFragments[currentTabIndex] as FollowFragment).setCanPause(false)//恢复暂停
            }
            if (index == 1) {
                (mFragments[currentTabIndex] as HomeFragment).setCanPause(false)//恢复暂停
            }
        }
        transaction.show(mFragments[index])

        // Only the home tab passes true to setStatusBarColor; tabs 1 to 3 pass false.
        when (index) {
            0 -> {
                setStatusBarColor(true)
            }
            1 -> {
                setStatusBarColor(false)
            }
            2 -> {
                setStatusBarColor(false)
            }
            3 -> {
                setStatusBarColor(false)
            }
        }
        // Hides the old fragment in the same transaction, using the old index, which is why
        // currentTabIndex is updated only after the commit.
        if (currentTabIndex >= 0) {
            transaction.hide(mFragments[currentTabIndex])
        }
        // commitAllowingStateLoss lets the switch go ahead even after the activity's state has
        // been saved.
        transaction.commitAllowingStateLoss()
        currentTabIndex = index

    }

    override fun onBackPressed() {
        // On the follow tab, a full-screen video takes the back press first and only leaves full
        // screen.
        if (currentTabIndex == 1) {
            if (GSYVideoManager.isFullState(this)) {
                GSYVideoManager.backFromWindowFull(this)
                return
            }
        }
        val now = System.currentTimeMillis()
        // Exits only if two presses come within 2000 ms. For example, a press at 10000 shows the
        // toast and stores the time; a press at 11500 gives a gap of 1500 and closes every
        // activity on the stack.
        if (now - time > 2000) {
            ToastUtil.showToast(this, "再按一次退出")
            time = now
        } else {
            ActivityStack.getScreenManager().clearAllActivity()
        }
    }

    /**
     *
     * @param view 点击返回该view
     */
    private fun chengeBttom(view: RadioButton) {
        // Selects the given button and clears only the button for currentTabIndex, so this must
        // run before tab changes that index; the same button is never cleared, because its own
        // index is left out of each when.
        if (view === home) {
            home.isSelected = true
            when (currentTabIndex) {
                1 -> attention.isSelected = false
                2 -> message.isSelected = false
                3 -> mine.isSelected = false
            }

        } else if (view === attention) {
            attention.isSelected = true
            when (currentTabIndex) {
                0 -> home.isSelected = false
                2 -> message.isSelected = false
                3 -> mine.isSelected = false
            }

        } else if (view === message) {
            message.isSelected = true
            when (currentTabIndex) {
                0 -> home.isSelected = false
                1 -> attention.isSelected = false
                3 -> mine.isSelected = false
            }

        } else if (view === mine) {
            mine.isSelected = true
            when (currentTabIndex) {
                0 -> home.isSelected = false
                1 -> attention.isSelected = false
                2 -> message.isSelected = false
            }

        }
    }


    //刷新页面时的动画
    fun dissmissRefres() {
        // Does nothing unless a home refresh is running, so the tab clicks can call it every time.
        if (isRef) {
            isRef = false
            if (img_home_refresh!!.animation != null) {
                img_home_refresh!!.clearAnimation()
            }
            //缩放动画
            val scaleXAnimation = ObjectAnimator.ofFloat(img_home_refresh, "scaleX", 1.0f, 0.0f)
            // Shrinks the spinner from full size to zero on both axes over 500 ms.
            val scaleYAnimation = ObjectAnimator.ofFloat(img_home_refresh, "scaleY", 1.0f, 0.0f)
            //组合动画
            val animatorSet = AnimatorSet()
            //监听器
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                // When the shrink ends, the spinner is hidden and its scale is set back to 1 with
                // a zero-length set, so it is full size for the next refresh; then the home button
                // reappears and grows from 0 to 1 over 500 ms.
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    img_home_refresh.visibility = View.GONE
                    val scaleXAnimation = ObjectAnimator.ofFloat(img_home_refresh, "scaleX", 0.0f, 1.0f)
                    val scaleYAnimation = ObjectAnimator.ofFloat(img_home_refresh, "scaleY", 0.0f, 1.0f)
                    val clear_animatorSet = AnimatorSet()
                    clear_animatorSet.duration = 0
                    clear_animatorSet.playTogether(scaleXAnimation, scaleYAnimation)
                    clear_animatorSet.start()
                    img_home_refresh!!.clearAnimation()

                    home.visibility = View.VISIBLE
                    val scaleXAnimation_home = ObjectAnimator.ofFloat(home, "scaleX", 0.0f, 1.0f)
                    val scaleYAnimation_home = ObjectAnimator.ofFloat(home, "scaleY", 0.0f, 1.0f)
                    val animatorSet_home = AnimatorSet()
                    animatorSet_home.duration = 500
                    animatorSet_home.playTogether(scaleXAnimation_home, scaleYAnimation_home)
                    animatorSet_home.start()
                }
            })
            //设置组合
            animatorSet.duration = 500
            animatorSet.playTogether(scaleXAnimation, scaleYAnimation)
            animatorSet.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops this activity's RxBus subscriptions, so events posted after it is destroyed do not
        // reach it.
        RxBus.getDefault().unregister(this)
        //退出时取消定时
        if(thread!=null){
            thread!!.interrupt()
        }
    }

    /**
     * 事件回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to the share SDK first, then to every fragment in the manager, whether
        // it is visible or hidden.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        if (supportFragmentManager.fragments.size > 0) {
            val fragments = supportFragmentManager.fragments
            for (fragment in fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }


    private fun checkUpdate() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.AppUpdate("2.00", "2")
                .compose(RxScheduler.Obs_io_main()).subscribe({
                showNoticeDialog(it.`is`, this@MainActivity, it.url)
            }, {
                hideLoading()
            }, {
                hideLoading()
            })
        )
    }

    private var alertDialog1: AlertDialog? = null//提示框
    private var updateDescription: String? = ""
    private var update: UpdateManager? = null
    /**
     * `is` selects the dialog: "1" shows nothing, "2" shows an optional update with a later
     * button, and any other value shows the major-update text with only the update button. Because
     * the dialog cannot be cancelled, in that case the update button is the only way to close it.
     */
    fun showNoticeDialog(`is`: String, context: Activity, url:String) {
        if (`is` == "1") {//不更新
            return
        }
        val builder = AlertDialog.Builder(context)
        if (`is` == "3") {
            updateDescription = "重大更新，请务必更新再使用"
        } else {
            updateDescription = "有新的版本可以使用"
        }
        builder.setTitle("发现新版本 ：")
        builder.setMessage(updateDescription)
        builder.setPositiveButton("现在更新") { dialog, which ->
            download(url)
        }
        if (`is` == "2") {
            builder.setNegativeButton("待会更新"
            ) { dialog, which -> dialog.dismiss() }
        }
        alertDialog1 = builder.create()
        alertDialog1!!.setCancelable(false)
        alertDialog1!!.show()
        val window = alertDialog1!!.window
        val display = context.windowManager.defaultDisplay
        if (window != null) {
            val params = window.attributes
            // Sets the dialog to 95% of the display width; for example, a 1080-pixel display gives
            // 1026.
            params.width = (display.width * 0.95).toInt()
            params.gravity = Gravity.CENTER
            window.attributes = params
        }
    }


    /**
     * The progress popup is shown from onStart and cannot be closed by back or an outside touch.
     * It tracks onLoading and is closed on success, before the install starts, or on a download
     * failure, which also shows a toast.
     */
    fun download(url:String){
        val updatePopup = UpdatePopup(this@MainActivity)
        InstallUtils(this@MainActivity, url, "gege", object : InstallUtils.DownloadCallBack{

            override fun onComplete(path: String?) {
                updatePopup.dismiss()
                InstallUtils.installAPK(this@MainActivity,path,object :InstallUtils.InstallCallBack{
                    override fun onSuccess() {
                    }
                    override fun onFail(e: java.lang.Exception?) {
                        ToastUtil.showToast(this@MainActivity, "安装失败")
                    }
                })
            }
            override fun onFail(e: Exception?) {
                ToastUtil.showToast(this@MainActivity, "下载失败")
                updatePopup.dismiss()
            }

            override fun onLoading(total: Long, current: Long) {
                updatePopup.UpDataProgress(total,current)
            }

            override fun onStart() {
                XPopup.Builder(this@MainActivity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(updatePopup).show()
            }

        }).downloadAPK()
    }

}
