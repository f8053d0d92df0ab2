/*
 * String key values in a companion object, read without an instance, e.g. Global.REFRESH_HOME.
 */
package com.quaranix.giggling.config

class Global {
    companion object {
        val REFRESH_HOME = "refresh_home_data"
        val ISPLAY = "isplay"
        val REFRESH_SEARCH = "refresh_search"
        val REFRESH_MY = "refresh_my_data"
        val REFRESH_MY_VIDEO = "refresh_my_video"
        val REFRESH_MSG_DATA = "refresh_msg_data"
    }
}
