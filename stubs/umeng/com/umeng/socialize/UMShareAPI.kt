// Stand-in for Umeng share's UMShareAPI: not the library; written from this app's calls.
// No share leaves the device here, so there is no result from another app to pass on.
package com.umeng.socialize

import android.content.Context
import android.content.Intent

class UMShareAPI private constructor() {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        private val INSTANCE = UMShareAPI()

        @JvmStatic
        fun get(context: Context?): UMShareAPI = INSTANCE
    }
}
