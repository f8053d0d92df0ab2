/*
 * Adds one Data record, holding a comment's id, time, text, and author name and avatar, to the
 * shared BaseResponse fields.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class CommentOkEntity(
    val data: Data
) : BaseResponse() {
    data class Data(
        val coment_id: String,
        val comment_time: String,
        val user_name: String,
        val user_headerimg: String,
        val content: String
    )
}
