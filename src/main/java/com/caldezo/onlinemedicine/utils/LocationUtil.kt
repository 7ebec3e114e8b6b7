/*
 * Starts a one-shot location lookup from the network provider and reports failure with a toast.
 */
package com.caldezo.onlinemedicine.utils

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import com.caldezo.onlinemedicine.App
import com.caldezo.onlinemedicine.ext.toast

object LocationUtil {

    /**
     * 请求位置信息
     * 返回true表示执行请求，结果要在[listener]中查收
     * 返回false表示请求失败
     */
    fun getLocation(listener: LocationListener):Boolean{

        var locationManager = App.INSTANCE.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With location services off, no request is made and the listener is never called.
        if (!LocationManagerCompat.isLocationEnabled(locationManager)){
            toast("无法获取位置信息")
            return false
        }
        try {
            // A null looper delivers the callback on the calling thread's looper; a missing
            // location permission shows up as an exception caught below.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null)
            return true
        }catch (e: Exception){
            e.printStackTrace()
            toast("无法获取位置信息")
            return false
        }

    }


}
