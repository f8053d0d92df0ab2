// Stand-in for FlycoDialog's OnOperItemClickL: not the library; written from this app's calls.
package com.flyco.dialog.listener

import android.view.View
import android.widget.AdapterView

fun interface OnOperItemClickL {
    fun onOperItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
}
