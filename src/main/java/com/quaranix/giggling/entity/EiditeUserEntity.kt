/*
 * Models a BaseResponse subclass that carries one user profile, in which every field, including
 * age, is a non-null read-only String.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class EiditeUserEntity(
	val data: Data
) : BaseResponse() {

	data class Data(
		val email: String,
		val id: String,
		val type: String,
		val user_age: String,
		val user_headerimg: String,
		val user_name: String,
		val user_sex: String,
		val user_sign: String,
		val office_phone: String,
		val qq_num: String,
		val wx_num: String,
		val web_url: String,
		val address_url: String,
		val phone: String

	)
}
