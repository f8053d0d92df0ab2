package com.quaranix.giggling.citypicker.db

import android.content.Context
import com.quaranix.giggling.citypicker.model.City
import com.quaranix.giggling.citypicker.model.SourceCity

/**
 * The picker's city data: the given cities, or (with null) every city of assets/city.json read
 * through CitDB. The list is read once, on first use, and kept in letter-section order (A … Z,
 * then "#"), keeping the file order within a letter.
 */
class CustomDBManager(context: Context?, cities: List<City>?) {
    private val appContext: Context? = context?.applicationContext ?: context
    private val given: List<City>? = cities
    private var all: List<City>? = null

    /** Every city, in section order; empty when there is no data to read. */
    fun getAllCities(): List<City> {
        all?.let { return it }
        val source = given ?: appContext?.let { CitDB.get().getAllData(it) } ?: emptyList()
        val sorted = source.sortedWith(compareBy<City> { sectionKey(it.section) })
        all = sorted
        return sorted
    }

    /**
     * Cities whose name (or short name) contains the keyword, or whose pinyin or index letter
     * starts with it (ignoring case); blank keywords find nothing.
     */
    fun searchCity(keyword: String?): List<City> {
        val kw = keyword?.trim().orEmpty()
        if (kw.isEmpty()) return emptyList()
        return getAllCities().filter { city ->
            city.name.contains(kw, ignoreCase = true) ||
                    (city is SourceCity && (city.shortname.contains(kw, ignoreCase = true) ||
                            city.first.startsWith(kw, ignoreCase = true))) ||
                    city.pinyin.startsWith(kw, ignoreCase = true)
        }
    }

    /**
     * The listed city a place name stands for: the same name or short name, else the same name
     * without its administrative suffix (上海市 → 上海); null when none matches.
     */
    fun findCity(name: String?): City? {
        val n = name?.trim().orEmpty()
        if (n.isEmpty()) return null
        val cities = getAllCities()
        cities.firstOrNull { it.name == n }?.let { return it }
        cities.firstOrNull { it is SourceCity && it.shortname == n }?.let { return it }
        val bare = stripSuffix(n)
        if (bare.isEmpty()) return null
        return cities.firstOrNull {
            stripSuffix(it.name) == bare || (it is SourceCity && stripSuffix(it.shortname) == bare)
        }
    }

    private fun sectionKey(section: String): Int =
        if (section == City.OTHER_SECTION) Int.MAX_VALUE else section[0].code

    private fun stripSuffix(name: String): String {
        for (suffix in SUFFIXES) {
            if (name.length > suffix.length && name.endsWith(suffix)) {
                return name.substring(0, name.length - suffix.length)
            }
        }
        return name
    }

    companion object {
        private val SUFFIXES = listOf("市", "地区", "自治州", "盟", "县", "区")
    }
}
