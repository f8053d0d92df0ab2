package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

/**
 * The messages from one user that were not read yet.
 */
data class NoReadMsgEntity(val data: List<HistoryChatListEntity.Data>) : BaseResponse()
