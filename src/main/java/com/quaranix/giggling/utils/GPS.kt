/*
 * Reads the device's last known location, reverse-geocodes it with Geocoder and passes a city name
 * plus latitude and longitude strings to a callback. GPS(context) is an ordinary method, not a
 * constructor, and must be called before startLocation or stopLocation. It stores the context,
 * fetches the LocationManager, asks for location permissions, picks a provider through Criteria
 * and builds a listener. startLocation then queries that provider's cached fix. The nested
 * listener reverse-geocodes the fixes it receives but only logs the results.
 */
package com.quaranix.giggling.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import androidx.core.app.ActivityCompat
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.io.IOException

class GPS {

    private val TAG = "GPS" + "-Info"
    private var context: Context? = null        //此处勿用静态，防止内存泄漏
    private var locationManager: LocationManager? =
        null


    private var myLocationListener: MyLocationListener? = null
    private var bestProvider: String? = null

   /**
    * Must run first, because every other method dereferences context and locationManager with !!.
    */
   fun GPS(context: Context?) {
        this.context = context
        initLocationManager()
    }

    private fun initLocationManager() {
        locationManager =
            context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // The request is asynchronous, and getProviders runs right after it is issued rather than
        // from onGranted, so setup goes ahead whether or not access is granted. A permanent denial
        // opens the app's permission settings page.
        XXPermissions.with(context)
            .permission(Manifest.permission.ACCESS_FINE_LOCATION)
            .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
            .request(object : OnPermissionCallback {

                override fun onGranted(permissions: MutableList<String>, all: Boolean) {

                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) { // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(
                            context,
                            permissions
                        )
                    }
                }
            })
        getProviders()
    }



    private fun getProviders() {
        // Enabled providers are listed here for logging only; the choice comes from
        // getBestProvider below.
        val providers = locationManager!!.getProviders(true)
        for (s in providers) {
            Log.e(TAG, s)
        }
        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_FINE //设置高精准度
        criteria.isAltitudeRequired = true //要求海拔
        criteria.isBearingRequired = false //不要求方位
        criteria.isSpeedRequired = false //不要求速度
        criteria.powerRequirement = Criteria.POWER_LOW //省电模式

        // With enabledOnly set to false, the chosen provider may be currently disabled;
        // startLocation uses it as is.
        bestProvider = locationManager!!.getBestProvider(criteria, false) //根据条件，返回当前最符合条件的provider
        myLocationListener =
            MyLocationListener(
                context!!,
                TAG
            );      //创建MylocationListener实例

    }

    lateinit var gpsResult:((String,String,String)->Unit )
    /**
     * Uses only the last cached fix and requests no updates. Either fine or coarse permission is
     * enough. With neither, a toast shows and gpsResult is never called. A fix that resolves to no
     * address, or to one without a city, is reported as "定位失败".
     */
    fun startLocation(  gpsResult:((String,String,String)->Unit)) {

        if (ActivityCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ToastUtil.showToast(context, "GPS定位权限被拒绝")
            return
        }
        Log.e(TAG, "startLocation: ")
        // Returns only a cached fix, which is null when the provider has none yet.
        val location = locationManager!!.getLastKnownLocation(bestProvider!!)
        if ( location == null) {
            gpsResult("定位失败","","")
            return
        }
        var addList: MutableList<Address> = ArrayList()

        //使用Geocoder将经纬度解析为地址；
        val geocoder = Geocoder(context)
        try {
            // Asks for at most one address. With no geocoder, no match or an IOException the list
            // stays empty and the failure text is passed back.
            addList = geocoder.getFromLocation(
                location.getLatitude(),
                location.getLongitude(),
                1
            ) ?: addList
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Each path past this point calls gpsResult exactly once: here when the list is empty,
        // otherwise once in the loop for the single address requested.
        if (addList.isEmpty()) {
            gpsResult("定位失败","","")
        }
        for (ad in addList) {

            // 返回城市
            Log.e(TAG, "${ad.countryCode}")
            Log.e(TAG, "${ad.countryName}")
            Log.e(TAG, "${ad.locality}") //获取地址
            Log.e(TAG, ad.getLatitude().toString())  //纬度
            Log.e(TAG, ad.getLongitude().toString()) //经度
            // A missing locality still yields the failure text, but the matched address's latitude
            // and longitude are passed alongside it.
            gpsResult(ad.locality ?: "定位失败",ad.getLatitude().toString(),ad.getLongitude().toString())
        }

    }

    fun stopLocation() {
        Log.e(TAG, "stopLocation: ")
            // Relies on GPS(context) having set both locationManager and myLocationListener.
            locationManager!!.removeUpdates(myLocationListener!!)
    } //销毁

    /**
     * Handles location updates by reverse-geocoding each fix into up to ten addresses and logging
     * their fields. It passes nothing to gpsResult.
     */
    private class MyLocationListener internal constructor(
        val context: Context,
        val TAG: String
    ) : LocationListener {
        override fun onLocationChanged(location: Location) {
            var addList: MutableList<Address> = ArrayList()

            //使用Geocoder将经纬度解析为地址；
            val geocoder = Geocoder(context)
            try {
                // A null result or an IOException leaves the list empty, so nothing is logged for
                // that fix.
                addList = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    10
                ) ?: addList
            } catch (e: IOException) {
                e.printStackTrace()
            }
            for (ad in addList) {
                // 返回城市
                Log.e(TAG, "${ad.countryCode}")
                Log.e(TAG, "${ad.countryName}")
                Log.e(TAG, "${ad.adminArea}")
                Log.e(TAG, "${ad.locality}") //获取地址
                Log.e(TAG, "${ad.featureName}")
                Log.e(TAG, ad.getLatitude().toString())  //纬度
                Log.e(TAG, ad.getLongitude().toString()) //经度
            }
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            Log.e(TAG, "onStatusChanged")
        }

        override fun onProviderEnabled(provider: String) {
            Log.e(TAG, "onProviderEnabled")
        }

        override fun onProviderDisabled(provider: String) {
            Log.e(TAG, "onProviderDisabled")
        }

    }
}
