/*
 * Models one region record with id, pid, level, names, pinyin, codes and lng/lat strings.
 */
package com.quaranix.giggling.entity

data class CityJson(
    val id: Int,
    val pid: Int,
    val shortname: String,
    val name: String,
    val merger_name: String,
    val level: Int,
    val pinyin: String,
    val code: String,
    val zip_code: String,
    val first: String,
    val lng: String,
    val lat: String
)
