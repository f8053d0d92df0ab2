/*
 * Response model whose payload is a single string wrapped in Data.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class AliDoOrderEntity(val data: AliDoOrderEntity.Data) : BaseResponse() {
    data class Data(val data: String)
}
