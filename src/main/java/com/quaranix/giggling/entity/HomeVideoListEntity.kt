/*
 * Models a home video list response as a list of video entries, each with counts, location,
 * uploader details and an embedded goods record holding its own item list. Each class here
 * implements Serializable, and the outer one also extends BaseResponse.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse
import java.io.Serializable

data class HomeVideoListEntity(
        val data: ArrayList<Data>
):BaseResponse(),Serializable{
    /**
     * Counts, ids and flags are all held as strings. Only comment_count, fabulous_count and the
     * three is_ flags are var, so only they can change on an existing entry.
     */
    data class Data(
        val arae_id: Int,
        val city_name: String,
        val collect_count: String,
        var comment_count: String,
        val cover_img: String,
        val create_time: String,
        var fabulous_count: String,
        val form_souceid: String,
        val forward: String,
        val full_play: String,
        val good:Good,
        val id: String,
        val industry_id: String,
        val ip: String,
        val is_auth: String,
        @JvmField var is_collection:String,
        @JvmField var is_fabulous:String,
        @JvmField var is_follow:String,
        val lat: String,
        val lng: String,
        val member_userId: String,
        val member_userid: String,
        val original_userid: String,
        val play_count: String,
        val qn_status: String,
        val status: String,
        val tags_id: String,
        val title: String,
        val update_time: String,
        val url: String,
        val user_headerimg: String,
        val user_name: String,
        val video_size: String,
        val video_type: String
    ): Serializable {
        fun is_collection() = is_collection
        fun set_collection(is_collection: String) { this.is_collection = is_collection }
        fun is_fabulous() = is_fabulous
        fun set_fabulous(is_fabulous: String) { this.is_fabulous = is_fabulous }
        fun is_follow() = is_follow
        fun set_follow(is_follow: String) { this.is_follow = is_follow }
    }
    /**
     * Prices and sales are strings, so callers must parse them before doing arithmetic.
     */
    data class Good(
            val create_time: String,
            val descript: String,
            val good_info: ArrayList<GoodInfo>,
            val id: String,
            val imgs: String,
            val now_price: String,
            val old_price: String,
            val sales: String,
            val status: String,
            val title: String,
            val unit_id: String,
            val update_time: String,
            val video_id: String
    ):Serializable
}
