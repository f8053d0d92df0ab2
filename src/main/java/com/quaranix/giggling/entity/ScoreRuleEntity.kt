/*
 * Response whose data field carries the score rule as one string.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class ScoreRuleEntity(
    val data: String
) : BaseResponse()
