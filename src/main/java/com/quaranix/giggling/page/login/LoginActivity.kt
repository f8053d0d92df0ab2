/*
 * Runs a login screen with two modes, password and SMS, which chenge switches by toggling the
 * selected state, visibility and text size of the tab views. The login button reads
 * pwd_tv.isSelected to choose between LoginPwd and LoginSms. In SMS mode, typing an 11-character
 * phone loads an image code, and the smsCode button requests a text code and starts its countdown.
 * Both login paths validate input locally, call the API through RetrofitClient and add the
 * subscription to compositeDisposable. On success they store the token and sign, clear the
 * activity stack and open MainActivity.
 */
package com.quaranix.giggling.page.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.store.PreferenceUtil
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.startActivity

import unnamed.ActivityStack

class LoginActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_login

    override fun initView() {
        // Password mode is the initial state, so pwd_tv starts selected and the login button takes
        // the password path until the SMS tab is tapped.
        chenge(1)
        initClick()
    }

    private fun initClick() {
        pwd_btn.click {
            chenge(1)
        }
        msg_btn.click {
            chenge(2)
        }
        smsCode.click {
            if (et_sms_phone.text.trim().toString().isEmpty()){
                ToastUtil.showToast(this@LoginActivity, "请输入手机号")
                return@click
            }
            // The length rule counts characters of the trimmed text, not digits, so any 11
            // characters pass; an empty field is caught first so it gets its own message.
            if (et_sms_phone.text.trim().toString().length!=11){
                ToastUtil.showToast(this@LoginActivity, "手机号不正确")
                return@click
            }
            getSmsCode(et_sms_phone.text.trim().toString())
        }
        login_btn.click {
            // pwd_tv.isSelected is the only record of the current mode; it is set by chenge.
            if (pwd_tv.isSelected){
                LoginPwd()
            }else{
                LoginSms()
            }
        }
        register_btn.click {
            startActivity<RegisterActivity>()
        }
        //手机号输入触发图形验证码
        et_sms_phone.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // This checks the untrimmed length on every edit, so each change that leaves
                // exactly 11 characters, such as replacing one digit, loads a new image.
                if (et_sms_phone.text.length==11){
                    getCodeImg(et_sms_phone.text.toString())
                }
            }


        })
    }

    private fun getCodeImg(tel:String){
        val url = RetrofitClient.getBaseUrl() + "user/get_vscode?app-key=YOUR_APP_KEY&phone="+tel
        // Both caches are skipped because the URL stays the same for a given phone, and a cached
        // copy would show an old image instead of a freshly issued one.
        Glide.with(this).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_code)
    }

    fun LoginSms(){
        if (et_sms_phone.text.trim().toString().isEmpty()){
            ToastUtil.showToast(this@LoginActivity, "请输入手机号")
            return
        }
        if (et_sms_phone.text.trim().toString().length!=11){
            ToastUtil.showToast(this@LoginActivity, "手机号不正确")
            return
        }
        if (imgCodeEt.text.trim().toString().isEmpty()){
            ToastUtil.showToast(this@LoginActivity, "请输入图形验证码")
            return
        }
        if (smsCodeEt.text.trim().toString().isEmpty()){
            ToastUtil.showToast(this@LoginActivity, "请输入短信验证码")
            return
        }
        // The loading view is hidden in onError or onComplete only; the success handler does not
        // hide it.
        showLoading(1)
        compositeDisposable.add(RetrofitClient.getInstance().api.sms_login(appKey = "YOUR_APP_KEY"
            ,phone = et_sms_phone.text.trim().toString()
            ,img_code = imgCodeEt.text.trim().toString()
            ,sms_code = smsCodeEt.text.trim().toString())
            .compose(RxScheduler.Obs_io_main())
            .subscribe({
                PreferenceUtil.saveToken(it.data.token)
                PreferenceUtil.saveSign(it.data.sign)
                // The stack is cleared before MainActivity starts, so back navigation cannot
                // return to this screen or to earlier ones.
                ActivityStack.screenManager.clearAllActivity()
                startActivity<MainActivity>()
            },{
                ErrorUtils.chuliError(it,this)
                hideLoading()
            },{
                hideLoading()
            }))
    }

    fun LoginPwd(){
        if (et_pwd_phone.text.trim().toString().isEmpty()){
            ToastUtil.showToast(this@LoginActivity, "请输入手机号")
            return
        }
        if (et_pwd_phone.text.trim().toString().length!=11){
            ToastUtil.showToast(this@LoginActivity, "手机号不正确")
            return
        }
        if (et_pwd_pwd.text.trim().toString().isEmpty()){
            ToastUtil.showToast(this@LoginActivity, "请输入密码")
            return
        }
        showLoading(1)
        compositeDisposable.add(RetrofitClient.getInstance().api.password_login(appKey = "YOUR_APP_KEY"
            ,phone = et_pwd_phone.text.trim().toString()
            ,pwd = et_pwd_pwd.text.trim().toString())
            .compose(RxScheduler.Obs_io_main())
            .subscribe({
                PreferenceUtil.saveToken(it.data.token)
                PreferenceUtil.saveSign(it.data.sign)
                ActivityStack.screenManager.clearAllActivity()
                startActivity<MainActivity>()
            },{
                ErrorUtils.chuliError(it,this)
                hideLoading()
            },{
                hideLoading()
            }))
    }


    private fun getSmsCode(tel:String){
        compositeDisposable.add(RetrofitClient.getInstance().api.send_sms_code(appKey = "YOUR_APP_KEY",phone = tel)
            .compose(RxScheduler.Obs_io_main())
            .subscribe({
                // The countdown is 120000 ms, which is 120 seconds, and starts only after the
                // server accepts the request, so a failed send leaves the button usable.
                smsCode.countDownMillis=120000
                smsCode.start()
                ToastUtil.showToast(this, it.msg)
            }, {
                ErrorUtils.chuliError(it,this)
                hideLoading()
            }, {
                hideLoading()
            }))
    }

    /**
     * Type 1 selects password mode and type 2 selects SMS mode; any other value changes nothing.
     * The selected tab's text is set to 18f and the other tab's to 15f.
     */
    fun chenge(type:Int){
        when(type){
            1 ->{  //密码登录
                pwd_tv.isSelected=true
                pwd_line.isSelected=true
                msg_tv.isSelected=false
                msg_line.isSelected=false
                pwd_layout.visibility= View.VISIBLE
                msg_layout.visibility= View.GONE
                pwd_tv.textSize=18f
                msg_tv.textSize=15f
            }
            2 ->{  //短信登录
                pwd_tv.isSelected=false
                pwd_line.isSelected=false
                msg_tv.isSelected=true
                msg_line.isSelected=true
                pwd_layout.visibility= View.GONE
                msg_layout.visibility= View.VISIBLE
                pwd_tv.textSize=15f
                msg_tv.textSize=18f
            }
        }
    }
}
