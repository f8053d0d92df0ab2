// Stand-in for Umeng share's PlatformName keys: not the library; written from this app's calls.
// The app uses them as keywords of its own board buttons.
package com.umeng.socialize.bean

object PlatformName {
    const val VKONTAKTE = "vkontakte"
    const val TUMBLR = "tumblr"
    const val WHATSAPP = "whatsapp"
    const val DROPBOX = "dropbox"
    const val DINGTALK = "dingtalk"
}
