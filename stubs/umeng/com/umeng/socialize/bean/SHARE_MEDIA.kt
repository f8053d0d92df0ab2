// Stand-in for Umeng share's SHARE_MEDIA: not the library; written from this app's calls.
package com.umeng.socialize.bean

enum class SHARE_MEDIA(val showWord: String) {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("朋友圈"),
    QQ("QQ"),
    QZONE("QQ空间"),
    SINA("新浪微博"),
}
