// Stand-in for Umeng share's SnsPlatform: not the library; written from this app's calls.
// One entry of the share board: its label and keyword (a platform's name, or an added button's keyword).
package com.umeng.socialize.shareboard

import com.umeng.socialize.bean.SHARE_MEDIA

class SnsPlatform(
    @JvmField var mShowWord: String,
    @JvmField var mKeyword: String,
    @JvmField var mIcon: String?,
    @JvmField var mPlatform: SHARE_MEDIA?,
)
