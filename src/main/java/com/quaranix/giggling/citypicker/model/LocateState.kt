package com.quaranix.giggling.citypicker.model

/** States of the picker's "当前定位" block, as passed to CityPicker.locateComplete. */
object LocateState {
    const val LOCATING = 123
    const val SUCCESS = 132
    const val FAILURE = 321
}
