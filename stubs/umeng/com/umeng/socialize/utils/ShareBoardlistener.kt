// Stand-in for Umeng share's ShareBoardlistener: not the library; written from this app's calls.
// share_media is null for a button added with ShareAction.addButton.
package com.umeng.socialize.utils

import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.shareboard.SnsPlatform

interface ShareBoardlistener {
    fun onclick(snsPlatform: SnsPlatform?, share_media: SHARE_MEDIA?)
}
