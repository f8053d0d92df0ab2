/*
 * Response model for the second-level agent document addresses. Its data holds three ID-card image
 * fields as Strings.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

/**
 * 查看二级市代商资料地址
 */
data class TwoAgentLookEntity(
        val data: Data
) : BaseResponse() {
    data class Data(
            val id_card: String,
            val id_card_back: String,
            val hand_id_card: String
    )
}
