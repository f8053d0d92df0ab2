/*
 * Registers a new account from a form with name, phone, image captcha, SMS code, password and one
 * further field. The sign-up button checks the fields in a fixed order and stops at the first
 * failure with a toast; only then does register post them. A successful response stores token and
 * sign, clears the activity stack and opens MainActivity. An 11-character phone reloads the
 * captcha image, and the SMS button requests a code and starts a countdown. Both network calls are
 * composed with RxScheduler.Obs_io_main and added to compositeDisposable.
 */
package com.quaranix.giggling.page.login

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quaranix.giggling.R
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.page.MainActivity
import com.quaranix.giggling.page.my.AboutDetailActivity
import com.quaranix.giggling.store.PreferenceUtil
import com.quaranix.giggling.utils.ToastUtil
import com.quaranix.giggling.utils.ext.click
import com.quaranix.giggling.view.ErrorUtils

import kotlinx.android.synthetic.main.activity_regist.*

import org.jetbrains.anko.startActivity

import unnamed.ActivityStack

class RegisterActivity : BaseActivity() {
    override fun getContentView(): Int {
        return R.layout.activity_regist
    }

    override fun initView() {

        findViewById<Button>(R.id.btnSginUp).click {
            if (nameEt.text.trim().toString().isEmpty()) {
                ToastUtil.showToast(this, "请输入用户名")
                return@click
            }
            if (phoneEt.text.trim().toString().isEmpty()) {
                ToastUtil.showToast(this, "请输入手机号")
                return@click
            }
            // The phone passes only when its trimmed text has exactly 11 characters and starts
            // with "1". For example, "1381234567" has 10 characters and fails here, and so does
            // any 11-character number starting with "0".
            if (phoneEt.text.trim().toString().length != 11 || !phoneEt.text.trim().toString()
                    .startsWith("1")
            ) {
                ToastUtil.showToast(this, "请输入正确的手机号")
                return@click
            }
            if (imgCodeEt.text.trim().toString().isEmpty()) {
                ToastUtil.showToast(this, "请输入图形验证码")
                return@click
            }
            if (codeEt.text.trim().toString().isEmpty()) {
                ToastUtil.showToast(this, "请输入短信证码")
                return@click
            }
            if (pwd_et.text.trim().toString().isEmpty()) {
                ToastUtil.showToast(this, "请输入登录密码")
                return@click
            }


            // This is reached only when all six checks pass. phoneYao is never checked, so an
            // empty value is sent as it is.
            register()
        }
        smsCode.click {
            // Sends the raw phone text, and none of the sign-up checks run before the request.
            getSmsCode(phoneEt.text.toString())
        }

        // Refresh the captcha image once a full-length phone number is entered
        phoneEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads phoneEt rather than s. Any change that leaves the length at 11, such as
                // replacing one digit of a full number, reloads the image again.
                if (phoneEt.text.toString().length == 11) {
                    getCodeImg(phoneEt.text.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })


        user_xy.click {
            startActivity<AboutDetailActivity>("name" to "用户协议")
        }
        user_ys.click {
            startActivity<AboutDetailActivity>("name" to "隐私协议")
        }
    }

    private fun getCodeImg(tel: String) {
        // Builds the captcha image URL from the base URL, with the phone as a query parameter.
        val url = "${RetrofitClient.getBaseUrl()}user/get_vscode?app-key=YOUR_APP_KEY&phone=$tel"
        // Memory and disk caching are both off, so loading the same URL again fetches a fresh
        // image instead of a cached one.
        Glide.with(this).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(codeImg)
    }

    fun register() {
        // The loading indicator is hidden in the error and completion callbacks, never in the
        // success callback.
        showLoading(true)
        compositeDisposable.add(
            RetrofitClient.getInstance().api.user_register(
                "YOUR_APP_KEY",
                nameEt.text.trim().toString(),
                phoneEt.text.trim().toString(),
                imgCodeEt.text.trim().toString(),
                codeEt.text.trim().toString(),
                pwd_et.text.trim().toString(),
                phoneYao.text.trim().toString(),
                "1"
            ).compose(RxScheduler.Obs_io_main())
                .subscribe({

                    // Token and sign are saved before the stack is cleared and MainActivity
                    // starts, so they are already stored when it opens.
                    PreferenceUtil.saveToken(it.data.token)
                    PreferenceUtil.saveSign(it.data.sign)
                    ActivityStack.getScreenManager().clearAllActivity()
                    startActivity<MainActivity>()
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }

    private fun getSmsCode(tel: String) {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.send_sms_code(
                "YOUR_APP_KEY",
                tel
            ).compose(RxScheduler.Obs_io_main())
                .subscribe({
                    // 2 * 60 * 1000 = 120000 ms, a two-minute countdown that starts only in the
                    // success callback of the SMS request.
                    smsCode.setCountDownMillis(2 * 60 * 1000)
                    smsCode.start()
                    ToastUtil.showToast(this, it.msg)
                }, {
                    ErrorUtils.chuliError(it, this)
                    hideLoading()
                }, {
                    hideLoading()
                })
        )
    }
}
