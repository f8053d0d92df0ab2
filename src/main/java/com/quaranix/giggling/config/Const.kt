/*
 * Holds app-wide values; REQUEST_CODE and RESULT_CODE are vars and can be reassigned.
 */
package com.quaranix.giggling.config

object Const {
    const val APP_KEY = "YOUR_APP_KEY"
    var REQUEST_CODE = 101
    var RESULT_CODE = 102
    const val REQUEST_SUCCEED = 1
}
