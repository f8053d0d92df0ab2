/*
 * Models a user-profile response as a BaseResponse subclass whose data holds my_follow and is_self
 * strings plus a nested UserInfo record. Every field is a String, so counts and flags come as
 * text, and callers must parse them before doing arithmetic or comparisons.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class UserInfoEntity(val data: Data) : BaseResponse() {

    data class Data(val my_follow: String, val user_info: UserInfo, val is_self: String)

    /**
     * identity is the only var in UserInfo, so it alone can be reassigned after construction; all
     * the other fields are fixed.
     */
    data class UserInfo(val background_img: String,
                        val company_name: String,
                        val fans_count: String,
                        val follow_count: String,
                        val user_integral: String,
                        val id: String,
                        var identity: String,
                        val isauthentication: String,
                        val mt_number: String,
                        val status: String,
                        val is_real: String,
                        val user_headerimg: String,
                        val user_Stringegral: String,
                        val user_money: String,
                        val user_name: String,
                        val user_sign: String,
                        val ali_user_id:String,
                        val company_id: String)
}
