/*
 * Pairs a title with an image that is held as an Int.
 */
package com.quaranix.giggling.entity

data class MyMenuEntity(
    val title: String,
    val img_url: Int
)
