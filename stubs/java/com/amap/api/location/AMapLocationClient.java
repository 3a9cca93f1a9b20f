/*
 * Stand-in for AMap's location SDK AMapLocationClient (AMap's positioning needs a device and AMap's
 * cloud): a small working replacement written from this app's calls. Each startLocation answers once,
 * on the main thread, with the platform LocationManager's newest last known position of any
 * provider, its address from the platform Geocoder where that answers (adCode / cityCode from the
 * Address extras "adCode" / "cityCode"), or errorCode 12 (no location permission) / 13 (no position).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable locate = this::locate;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        mainHandler.post(locate);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        AMapLocation result;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getAllProviders()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
            }
            if (best == null) {
                result = failure(13); // no last known position from any provider
            } else {
                result = new AMapLocation(best);
                if (option.isNeedAddress()) fillAddress(result);
            }
        } catch (SecurityException e) {
            result = failure(12); // missing location permission
        }
        if (listener != null) listener.onLocationChanged(result);
    }

    private static AMapLocation failure(int code) {
        AMapLocation failed = new AMapLocation("lbs");
        failed.errorCode = code;
        return failed;
    }

    private void fillAddress(AMapLocation loc) {
        if (!Geocoder.isPresent()) return;
        try {
            List<Address> found = new Geocoder(context).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            if (found == null || found.isEmpty()) return;
            Address a = found.get(0);
            loc.country = a.getCountryName();
            loc.province = a.getAdminArea();
            loc.city = a.getLocality();
            loc.district = a.getSubLocality();
            loc.road = a.getThoroughfare();
            loc.street = a.getThoroughfare();
            loc.streetNum = a.getSubThoroughfare();
            loc.poiName = a.getFeatureName();
            loc.aoiName = a.getPremises();
            loc.address = a.getAddressLine(0);
            Bundle extras = a.getExtras();
            if (extras != null) {
                loc.adCode = extras.getString("adCode");
                loc.cityCode = extras.getString("cityCode");
            }
        } catch (IOException e) {
            // the Geocoder did not answer: the position goes out without an address
        }
    }
}
