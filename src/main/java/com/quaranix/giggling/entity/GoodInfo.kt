/*
 * One goods record, Serializable so Java serialization can write and rebuild it; only ischeck is a
 * var and can change.
 */
package com.quaranix.giggling.entity

import java.io.Serializable

data class GoodInfo(
    val create_time: String,
    val descript: String,
    val goods_id: String,
    val id: String,
    val price: String,
    var ischeck : Boolean,
    val stock: String,
    val update_time: String
):Serializable
