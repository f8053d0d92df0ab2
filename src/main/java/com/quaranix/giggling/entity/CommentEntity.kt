/*
 * Models a comment list response: a BaseResponse subclass holding one payload with a list of
 * comment records and a count.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class CommentEntity(val data: Data1) :BaseResponse(){
    /**
     * count is kept as a String, so callers must parse it before doing arithmetic.
     */
    data class Data1(val data: ArrayList<Data>, val count: String)

    /**
     * Only is_fab and page are var; page defaults to 1 when the constructor omits it.
     */
    data class Data(
            val comment_replay: List<Any>,
            val comment_replay_num: Int,
            val content: String,
            val create_time: String,
            val fabulous_count: String,
            val id: String,
            val pid: String,
            var is_fab: String,
            val reply_type: String,
            val comment_id: String,
            val cover_reply_id: String,
            val member_user_id: String,
            val re_user_headerimg: String,
            val cover_replay_userName: String,
            val source_id: String,
            val user_headerimg: String,
            val re_user_name: String,
            val user_name: String,
            var page: Int = 1
    )
}
