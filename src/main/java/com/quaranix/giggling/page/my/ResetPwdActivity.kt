/*
 * Resets a password with a phone number, an image captcha, an SMS code and a new password.
 * initView sets up the title and input filters, binds the click handlers and watches the phone
 * field so a captcha loads once 11 characters are typed. getSmsCode asks the server to send the
 * SMS code, and resetPwd sends all four field values. Both requests run through RxScheduler and
 * are added to compositeDisposable. A successful reset clears the stored "token" and "sign" before
 * LoginActivity is started.
 */
package com.quaranix.giggling.page.my

import android.text.Editable
import android.text.TextWatcher

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.login.LoginActivity
import com.quaranix.giggling.store.PreferenceUtil
import com.quaranix.giggling.utils.EditextUtils
import com.quaranix.giggling.utils.SpaceFilter
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils

import kotlinx.android.synthetic.main.activity_reset_pwd.*

import org.jetbrains.anko.startActivity

import unnamed.ActivityStack

class ResetPwdActivity:BaseActivity() {
    override fun initView() {
         // The "title" extra labels both the toolbar and the submit button, so one screen can
         // serve different callers.
         val title = intent.getStringExtra("title")
        toolbarTitle.text = title
        btnReset.text = title
        // SpaceFilter goes on the phone, image code and SMS code fields only; the password field
        // just gets editextNoNull.
        phoneEt.filters = arrayOf(SpaceFilter())
        imgCodeEt.filters = arrayOf(SpaceFilter())
        codeEt.filters = arrayOf(SpaceFilter())
        EditextUtils.editextNoNull(phoneEt)
        EditextUtils.editextNoNull(imgCodeEt)
        EditextUtils.editextNoNull(codeEt)
        EditextUtils.editextNoNull(pwdEt)
        onViewClick()
        phoneEt.addTextChangedListener (object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Load the image captcha once a full phone number has been entered
                if (phoneEt.text.toString().length == 11){
                    // Any edit that leaves exactly 11 characters loads the captcha again; for
                    // example, deleting the last digit and retyping it fetches a new image.
                    getCodeImg(phoneEt.text.toString())
                }
            }

        })
    }

    private fun onViewClick(){
        // Tapping the image fetches a fresh captcha for whatever the phone field holds, at any
        // length.
        codeImg.click {
            getCodeImg(phoneEt.text.toString())
        }
        smsCode.click {
            getSmsCode(phoneEt.text.toString())
        }
        btnReset.click {
            resetPwd(phoneEt.text.toString(),imgCodeEt.text.toString(),codeEt.text.toString(),pwdEt.text.toString())
        }
    }

    /**
     * Values are sent as typed. A rejection reaches the error callback, which passes it to
     * ErrorUtils.chuliError and then hides loading.
     */
    private fun resetPwd(tel:String,imgcode:String,sms_code:String,pwd:String){
        compositeDisposable.add(
            RetrofitClient.getInstance().getApi()
            .forget_password("YOUR_APP_KEY",tel,imgcode,sms_code,pwd)
                .compose(RxScheduler.Obs_io_main())
                    .subscribe({

                        ToastUtil.showToast(this@ResetPwdActivity,it.msg)
                        // The session values are cleared and ActivityStack is emptied before
                        // LoginActivity starts, so the new login screen opens after the stack is
                        // cleared.
                        PreferenceUtil.clear("token")
                        PreferenceUtil.clear("sign")
                        ActivityStack.getScreenManager().clearAllActivity()
                        startActivity<LoginActivity>()
                    },{
                        ErrorUtils.chuliError(it,this)
                        hideLoading()
                    },{
                        hideLoading()
                    })


        )
    }

    private fun getSmsCode(tel:String){

        compositeDisposable.add(
            RetrofitClient.getInstance().api
            .send_sms_code("YOUR_APP_KEY",tel)
                .compose(RxScheduler.Obs_io_main())
            .subscribe({
                // The countdown is 1000 × 120 = 120 000 ms, or 120 seconds. It starts only in the
                // success callback, so a failed send never starts it.
                smsCode.setCountDownMillis(1000L * 120)
                smsCode.start()
                ToastUtil.showToast(this,it.msg)
            },{
                ErrorUtils.chuliError(it,this)
                hideLoading()
            },{

                hideLoading()
            })

        )


    }
    private fun getCodeImg(tel:String){
       // The captcha URL for a phone number never changes, so Glide's memory and disk caches are
       // both skipped; a cached copy would show an outdated captcha.
       var  url = RetrofitClient.getBaseUrl() + "user/get_vscode?app-key=YOUR_APP_KEY&phone=" +tel
        Glide.with(this).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(codeImg)
    }

    override fun getContentView(): Int {
        return R.layout.activity_reset_pwd
    }
}
