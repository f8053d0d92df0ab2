package com.quaranix.giggling.citypicker.model

/** A city offered in the picker's "热门城市" block, e.g. HotCity(801, "上海", "上海", "", lng, lat, "S"). */
class HotCity(
    id: Int,
    name: String,
    province: String,
    code: String,
    lng: String,
    lat: String,
    pinyin: String
) : City(id, name, province, pinyin, code, lng, lat)
