package com.quaranix.giggling.entity

/**
 * 升级
 */
data class UpdateEntity(
        val code: String,
        val `is`: String,
        val url: String,
        val msg: String
)
