/*
 * Sets up PreferenceUtil once at process start, before any activity is created.
 */
package com.quaranix.giggling.base

import android.app.Application
import com.quaranix.giggling.store.PreferenceUtil

open class App : Application() {
    override fun onCreate() {
        super.onCreate()
        PreferenceUtil.init(this)
    }
}
