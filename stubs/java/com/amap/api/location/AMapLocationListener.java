/* Stand-in for AMap's location SDK AMapLocationListener: a small working replacement written from this app's calls. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
