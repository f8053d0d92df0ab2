/*
 * Response model nested twice: Data1 pairs a list of company records with a count kept as a
 * String.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class AgentStoreListEntity(val data:Data1) :BaseResponse() {
    data class Data1(val data:ArrayList<Data>,val count:String)
    data class Data (val company_id:String,val company_name:String,val company_user_id:String,val sale_user_id:String)
}
