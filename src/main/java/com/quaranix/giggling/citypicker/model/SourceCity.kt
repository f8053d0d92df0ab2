package com.quaranix.giggling.citypicker.model

/**
 * A city of the picker's data set (assets/city.json, read by CitDB): its own id, the id of the
 * region it belongs to ([pid]), full and short name, index letter ([first]), area code and
 * coordinates. CitDB gives the index letter as [pinyin] too.
 */
open class SourceCity(
    id: Int,
    val pid: Int,
    name: String,
    val shortname: String,
    val first: String,
    code: String,
    lng: String,
    lat: String,
    pinyin: String,
    province: String = ""
) : City(id, name, province, pinyin, code, lng, lat) {

    override val section: String
        get() = if (first.isNotBlank()) sectionOf(first) else sectionOf(pinyin)
}
