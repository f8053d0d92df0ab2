package com.quaranix.giggling.view

import android.content.Context
import android.util.AttributeSet

/**
 * Lays its children out left to right and starts a new line when the next child would not fit in
 * the width, honouring child margins (the flow layout of the tag library the app already uses).
 */
class FlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : com.zhy.view.flowlayout.FlowLayout(context, attrs)
