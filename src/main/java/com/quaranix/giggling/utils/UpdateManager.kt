package com.quaranix.giggling.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

/**
 * Version facts of the installed app. MainActivity keeps one per screen; the version name is read
 * statically (StartActivity stores it for the settings pages).
 */
class UpdateManager(private val activity: Activity) {

    companion object {
        /**
         * The running app's versionName from its package info (the manifest's android:versionName);
         * "" when the package has none or cannot be read.
         */
        @JvmStatic
        fun getVerName(context: Context): String {
            return try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }
    }
}
