package com.quaranix.giggling.citypicker.model

/**
 * A city the picker offers. [pinyin] (or, for source cities, the index letter) decides the letter
 * section the city is listed under; lng/lat are the strings the data gives.
 */
open class City(
    val id: Int,
    val name: String,
    val province: String,
    val pinyin: String,
    val code: String,
    val lng: String,
    val lat: String
) {
    /** The letter section: the upper-cased first letter of the index text, or "#" when it is not A–Z. */
    open val section: String
        get() = sectionOf(pinyin)

    override fun toString(): String = "${javaClass.simpleName}(id=$id, name=$name)"

    companion object {
        const val OTHER_SECTION = "#"

        fun sectionOf(text: String?): String {
            val c = text?.trim()?.firstOrNull()?.uppercaseChar() ?: return OTHER_SECTION
            return if (c in 'A'..'Z') c.toString() else OTHER_SECTION
        }
    }
}
