/*
 * Models a response whose payload pairs a count with a list of records, and extends BaseResponse.
 * Every record property is a non-null String, including coordinates, counts, flags and timestamps,
 * so callers must parse them before doing arithmetic or comparisons.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class GuanZhuFrendsEntity(
    val data: Data
) : BaseResponse() {
    /**
     * The count is a String held separately from the list, and nothing here ties it to the list's
     * size.
     */
    data class Data(
        val count: String,
        val `data`: ArrayList<DataX>
    )

    /**
     * One record in the list; lat and lng arrive as text, and an empty value would fail a plain
     * numeric parse.
     */
    data class DataX(
        val arae_id: String,
        val city_name: String,
        val collect_count: String,
        val cover_img: String,
        val create_time: String,
        val fabulous: String,
        val fabulous_count: String,
        val form_souceid: String,
        val forward: String,
        val id: String,
        val industry_id: String,
        val ip: String,
        val lat: String,
        val lng: String,
        val mbu_id: String,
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
    )
}
