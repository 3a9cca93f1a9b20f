/*
 * Wraps a location client as an Observable that reports one address-resolved position per
 * subscription. Each subscribe builds its own client and a Listener. The Listener registers itself
 * and starts locating as soon as it is created, which happens just before it is handed to the
 * observer in onSubscribe. The first callback either emits a LocData and completes or emits an
 * error, and then the client is stopped and destroyed, as it is when the subscriber disposes first.
 */
package com.mivavel.location.rx

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.mivavel.location.LocData
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

class LocationObservable(private val context: Context) : Observable<LocData>() {
    override fun subscribeActual(observer: Observer<in LocData>) {

        val client : AMapLocationClient = AMapLocationClient(context)

        val option : AMapLocationClientOption = AMapLocationClientOption()
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // Interval in milliseconds between fixes; only the first callback is used, since that
        // callback stops the client.
        option.interval = 2000
        option.isNeedAddress = true
        client.setLocationOption(option)

        observer.onSubscribe(Listener(client = client, observer = observer))

    }

    inner class Listener(private var client : AMapLocationClient,private var observer : Observer<in LocData>) : MainThreadDisposable(), AMapLocationListener {

        init {
            client.setLocationListener(this)
            client.startLocation()
        }

        override fun onLocationChanged(aMapLocation: AMapLocation?) {
            // An errorCode of 0 marks a usable fix; a null location or a non-zero code goes to
            // onError. A disposed listener reports nothing.
            if (!isDisposed && aMapLocation != null && aMapLocation.errorCode == 0) {
                var data = LocData()
                data.adCode = aMapLocation.adCode
                data.address = aMapLocation.address
                data.aoiName = aMapLocation.aoiName
                data.city = aMapLocation.city
                data.cityCode = aMapLocation.cityCode
                data.country = aMapLocation.country
                data.district = aMapLocation.district
                data.poiName = aMapLocation.poiName
                data.province = aMapLocation.province
                data.road = aMapLocation.road
                data.street = aMapLocation.street
                data.streetNum = aMapLocation.streetNum
                data.latitude = aMapLocation.latitude
                data.longitude = aMapLocation.longitude
                observer.onNext(data)
                observer.onComplete()
            }
            else if (!isDisposed) {
                observer.onError(Throwable("定位失败"))
            }
            // Runs on both branches, so the client stops after its first callback and is released.
            client.stopLocation()
            dispose()
        }

        override fun onDispose() {
            client.stopLocation()
            client.onDestroy()
        }
    }

}
