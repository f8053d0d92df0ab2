package com.quaranix.giggling.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops every whitespace character (plain and full-width spaces, tabs, line breaks) from what is
 * typed or pasted; the rest of the input is kept as it is.
 */
class SpaceFilter : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        var hasSpace = false
        for (i in start until end) {
            if (Character.isWhitespace(source[i])) {
                hasSpace = true
                break
            }
        }
        // null keeps the source unchanged.
        if (!hasSpace) return null
        val sb = StringBuilder(end - start)
        for (i in start until end) {
            val c = source[i]
            if (!Character.isWhitespace(c)) sb.append(c)
        }
        return sb.toString()
    }
}
