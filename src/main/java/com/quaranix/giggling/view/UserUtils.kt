/*
 * Handles an expired login. Only code 401 acts: it shows a toast, clears the stored preferences,
 * closes every activity on the stack and opens LoginActivity. Any other code does nothing.
 */
package com.quaranix.giggling.view

import android.content.Context
import com.quaranix.giggling.page.login.LoginActivity
import com.quaranix.giggling.store.PreferenceUtil
import com.quaranix.giggling.utils.ToastUtil
import org.jetbrains.anko.startActivity
import unnamed.ActivityStack

object UserUtils {

    fun isGuoQI(code: Int, context: Context) {
        if (code == 401) {
            //表示登录过期
            ToastUtil.showToast(context, "登录过期")
            PreferenceUtil.clear()
            ActivityStack.getScreenManager().clearAllActivity()
            // Anko's startActivity extension launches LoginActivity with no extras.
            context.startActivity<LoginActivity>()

        }

    }
}
