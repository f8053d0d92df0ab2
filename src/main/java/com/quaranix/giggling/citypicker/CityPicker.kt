package com.quaranix.giggling.citypicker

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.quaranix.giggling.citypicker.adapter.OnPickListener
import com.quaranix.giggling.citypicker.db.CustomDBManager
import com.quaranix.giggling.citypicker.model.HotCity
import com.quaranix.giggling.citypicker.model.LocatedCity
import java.lang.ref.WeakReference

/**
 * Opens the city picker over a screen:
 * `CityPicker.from(this).setHotCities(…).setOnPickListener(…).show()`.
 *
 * The picker is a full-screen dialog fragment kept in the host's fragment manager (the fragment's
 * child manager, or the activity's), under [TAG]; a later `CityPicker.from(sameHost)` reaches the
 * open picker, e.g. to report the located city with [locateComplete].
 */
class CityPicker private constructor(activity: FragmentActivity?, fragment: Fragment?) {
    private val activityRef = WeakReference(activity)
    private val fragmentRef = WeakReference(fragment)
    private val hasFragment = fragment != null

    private var enableAnim = false
    private var locatedCity: LocatedCity? = null
    private var hotCities: List<HotCity> = emptyList()
    private var dbManager: CustomDBManager? = null
    private var onPickListener: OnPickListener? = null

    companion object {
        const val TAG = "CityPicker"

        @JvmStatic
        fun from(fragment: Fragment): CityPicker = CityPicker(fragment.activity, fragment)

        @JvmStatic
        fun from(activity: FragmentActivity): CityPicker = CityPicker(activity, null)
    }

    /** Slide the picker in from the bottom and out again. */
    fun enableAnimation(enable: Boolean): CityPicker {
        enableAnim = enable
        return this
    }

    /** The city for the "当前定位" block; with null the picker asks the listener to locate (onLocate). */
    fun setLocatedCity(location: LocatedCity?): CityPicker {
        locatedCity = location
        return this
    }

    fun setHotCities(data: List<HotCity>?): CityPicker {
        hotCities = data ?: emptyList()
        return this
    }

    /** Where the listed cities come from; without one, every city of assets/city.json. */
    fun setDbManager(manager: CustomDBManager?): CityPicker {
        dbManager = manager
        return this
    }

    fun setOnPickListener(listener: OnPickListener?): CityPicker {
        onPickListener = listener
        return this
    }

    private fun fragmentManager(): FragmentManager? {
        if (hasFragment) {
            val f = fragmentRef.get() ?: return null
            return if (f.isAdded) f.childFragmentManager else null
        }
        val a = activityRef.get() ?: return null
        return if (a.isFinishing) null else a.supportFragmentManager
    }

    /** Opens the picker, replacing one already open over the same host. Does nothing once the host is gone or saved. */
    fun show() {
        val fm = fragmentManager() ?: return
        if (fm.isStateSaved) return
        (fm.findFragmentByTag(TAG) as? CityPickerDialogFragment)?.dismissAllowingStateLoss()
        val dialog = CityPickerDialogFragment.newInstance(enableAnim)
        dialog.setLocatedCity(locatedCity)
        dialog.setHotCities(hotCities)
        dialog.setDbManager(dbManager)
        dialog.setOnPickListener(onPickListener)
        dialog.show(fm, TAG)
    }

    /** Reports the located city to the picker open over this host ([LocateState] SUCCESS/FAILURE/LOCATING). */
    fun locateComplete(location: LocatedCity?, state: Int) {
        val fm = fragmentManager() ?: return
        (fm.findFragmentByTag(TAG) as? CityPickerDialogFragment)?.locationChanged(location, state)
    }
}
