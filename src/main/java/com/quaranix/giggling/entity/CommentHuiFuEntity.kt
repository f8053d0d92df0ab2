/*
 * Describes a response that adds a list of Data records to the shared BaseResponse fields, each
 * record holding one reply's text, ids, and user names and avatars.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class CommentHuiFuEntity(
        val data: ArrayList<Data>
) : BaseResponse() {
    /**
     * page is the only var and defaults to 1, so it can be changed after construction;
     * comment_replay holds untyped elements.
     */
    data class Data(
            val comment_replay: List<Any>,
            val comment_replay_num: Int,
            val content: String,
            val create_time: String,
            val fabulous_count: String,
            val id: String,
            val pid: String,
            val is_fab: String,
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
            var page: Int=1

    )
}
