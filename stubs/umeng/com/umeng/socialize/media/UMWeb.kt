// Stand-in for Umeng share's UMWeb: not the library; written from this app's calls. Keeps the page to share.
package com.umeng.socialize.media

class UMWeb(val url: String) {
    var title: String? = null
    var description: String? = null
    var thumb: UMImage? = null
        private set

    fun setThumb(image: UMImage?) {
        thumb = image
    }
}
