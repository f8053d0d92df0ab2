/*
 * Reacts to the city picker. A picked city's name is shown in the fragment's location TextView,
 * and its name, latitude and longitude are saved in SPUtils. A locate request is handed to the
 * fragment's getCity, and cancel does nothing.
 */
package com.quaranix.giggling.page.home

import android.widget.TextView
import com.luck.picture.lib.tools.SPUtils
import com.quaranix.giggling.R
import com.quaranix.giggling.citypicker.adapter.OnPickListener
import com.quaranix.giggling.citypicker.model.City
import com.quaranix.giggling.citypicker.model.SourceCity

/**
 * 城市选择监听
 */
class HomeVideoCityPickListener(private val homeFragment: HomeVideoFragment) : OnPickListener {
    override fun onPick(position: Int, data: City?) {
        // The cast throws if data is null or is not a SourceCity.
        val city = data as SourceCity
        homeFragment.view?.findViewById<TextView>(R.id.recommeend_location)!!.text = city.name
        SPUtils.getInstance().put("lat", city.lat)//纬度
        SPUtils.getInstance().put("lon", city.lng)//经度
        SPUtils.getInstance().put("city", city.name)
    }

    override fun onLocate() {
        homeFragment.getCity()
    }

    override fun onCancel() {
    }
}
