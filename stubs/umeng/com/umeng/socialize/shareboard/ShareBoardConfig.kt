// Stand-in for Umeng share's ShareBoardConfig: not the library; written from this app's calls.
package com.umeng.socialize.shareboard

class ShareBoardConfig {
    var menuItemBackgroundShape = BG_SHAPE_CIRCULAR
        private set

    fun setMenuItemBackgroundShape(shape: Int): ShareBoardConfig {
        menuItemBackgroundShape = shape
        return this
    }

    companion object {
        const val BG_SHAPE_NONE = 0
        const val BG_SHAPE_CIRCULAR = 1
    }
}
