// Stand-in for zhy's TagAdapter: not the library; written from this app's calls.
// Supplies one view per item for a TagFlowLayout.
package com.zhy.view.flowlayout

import android.view.View

abstract class TagAdapter<T>(private val data: List<T>) {
    val count: Int get() = data.size

    fun getItem(position: Int): T = data[position]

    abstract fun getView(parent: FlowLayout, position: Int, t: T): View
}
