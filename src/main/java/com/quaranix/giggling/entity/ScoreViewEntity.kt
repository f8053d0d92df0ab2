/*
 * Holds one response shape: ScoreViewEntity extends BaseResponse and wraps a single Data object,
 * whose fields are strings, ints or the nested classes declared below.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

/**
 * Every property here is a non-null val, so an instance cannot be built without a Data value.
 */
data class ScoreViewEntity(

    val data: Data

) : BaseResponse() {


    /**
     * Eight fields share the RenWu type, while the others use their own nested classes or plain
     * String and Int values.
     */
    data class Data(
        val agent: Agent,
        val bind_card: BindCard,
        val fill_in: String,
        val invitation: Int,
        val look_video: RenWu,
        val punch_card: String,
        val purchase: Int,
        val real_name: RealName,
        val register: Register,
        val score: Score,
        val share_circle: RenWu,
        val share_qq: RenWu,
        val share_qq_circle: RenWu,
        val share_weibo: RenWu,
        val share_wx: RenWu,
        val total: String,
        val upload_video1: RenWu,
        val upload_video2: RenWu
    )

    /**
     * Agent, BindCard, RealName and Register all have the same two String fields, status and
     * `val`, where `val` needs backticks because it is a Kotlin keyword.
     */
    data class Agent(
        val status: String,
        val `val`: String
    )

    data class BindCard(
        val status: String,
        val `val`: String
    )

    /**
     * Unlike the String-pair classes, RenWu holds three Int fields.
     */
    data class RenWu(
        val score: Int,
        val total_ci: Int,
        val yi_ci: Int
    )

    data class RealName(
        val status: String,
        val `val`: String
    )

    data class Register(
        val status: String,
        val `val`: String
    )

    data class Score(
        val score: String,
        val `val`: String
    )
}
