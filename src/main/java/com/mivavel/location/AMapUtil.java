/*
 * Static helpers for the AMap SDK and for handing a destination to an installed map app: they
 * convert between the SDK's two point types, measure distance in meters and build URL-scheme
 * intents. Each open method first checks the installed-package list through isAvailable. If the
 * target package is absent it shows a toast; otherwise it starts an activity from a URL, and a
 * failure while launching is only printed. The Baidu path passes the point through bd_encrypt
 * before building its URL, while the AMap paths send the coordinates unchanged.
 */
package com.mivavel.location;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * 工具类
 */
public class AMapUtil {
    /**
     * 把LatLonPoint对象转化为LatLng对象
     */
    public static LatLng LatLonPointToLatLng(LatLonPoint latLonPoint) {
        // Copies only latitude and longitude; a null argument throws NullPointerException here.
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * 把LatLng对象转化为LatLonPoint对象
     */
    public static LatLonPoint LatLngToLatLonPoint(LatLng latlon) {
        // Inverse of LatLonPointToLatLng; both types take latitude first, then longitude.
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }


    /**
     * 返回单位是米
     */
    public static double getDistance(double srcLatitude, double srcLongitude, double dstLatitude, double dstLongitude) {
        // A one-element array is enough: Location.distanceBetween writes the distance into
        // results[0] and fills bearings only when the array has room for them.
        float[] results = new float[1];
        Location.distanceBetween(srcLatitude, srcLongitude, dstLatitude, dstLongitude, results);
        // The float result is widened to double; for example, two points 0.001 degrees of latitude
        // apart give roughly 111 meters.
        return results[0];
    }

    /**
     * 判断是否安装目标应用
     * @param context
     * @param packageName      目标应用安装后的包名
     * @return          是否已安装目标应用
     */
    private static boolean isAvailable(Context context, String packageName){
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从pinfo中将包名字逐一取出，压入pName list中
        if(packageInfos != null){
            // A null list from the package manager skips this loop, leaving packageNames empty so
            // the check returns false.
            for(int i = 0; i < packageInfos.size(); i++){
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }
    /**
     * 打开百度地图
     * @param context
     * @param endLatitude
     * @param endLongitude
     * @param address
     */
    public static void openBaiduMap(Context context, double endLatitude, double endLongitude, String address){
        // When the package is not found, only the toast is shown and no intent is built.
        if(!AMapUtil.isAvailable(context, "com.baidu.BaiduMap")){//传入指定应用包名
            Toast.makeText(context,"您尚未安装百度地图",Toast.LENGTH_SHORT).show();
        }else {
            // The incoming (AMap) point is converted with bd_encrypt before it goes into the Baidu URL.
            // dst_gps[0] is latitude and dst_gps[1] is longitude.
            double[] dst_gps = bd_encrypt(endLatitude, endLongitude);
            // Any exception from starting the activity is caught and printed, so the caller gets
            // no sign that the launch failed.
            try {
                // The intent carries data but no package, so the system resolves the baidumap
                // scheme to whatever app handles it.
                Intent intent = new Intent();
                // The address is encoded, so a '&' or '|' in it stays part of the name.
                intent.setData(Uri.parse("baidumap://map/direction?destination=latlng:"
                        + dst_gps[0] + "," + dst_gps[1] + "|name:"+ Uri.encode(address) +"&mode=driving"));
                context.startActivity(intent); //启动调用
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开高德地图应用
     */
    public static void openGaodeMap(Context context, double endLatitude, double endLongitude, String address){
        if(!AMapUtil.isAvailable(context, "com.autonavi.minimap")){//传入指定应用包名
            Toast.makeText(context,"您尚未安装高德地图",Toast.LENGTH_SHORT).show();
        }else {
            try {
                Intent intent = new Intent();
                // Limiting the intent to this package means only that app can receive it, even if
                // another app also handles the androidamap scheme.
                intent.setPackage("com.autonavi.minimap");
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                // The coordinates go in as given; for example, lat 30.5 and lon 114.3 yield
                // "...&lat=30.5&lon=114.3&dev=1&style=2".
                String url = "androidamap://navi?sourceApplication="+"示例应用"+"&lat="
                        + endLatitude + "&lon="
                        + endLongitude + "&dev=1&style=2";
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * This overload opens a map view at a named point instead of starting navigation. The name and
     * the source application are encoded into the URL.
     */
    public static void openGaodeMap(Context context, double lat, double lng, String name, String sourceApplication){
        if(!AMapUtil.isAvailable(context, "com.autonavi.minimap")){//传入指定应用包名
            Toast.makeText(context,"您尚未安装高德地图",Toast.LENGTH_SHORT).show();
        }else {
            try {
                Intent intent = new Intent();
                intent.setPackage("com.autonavi.minimap");
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                // Unlike the navigation overload, this uses the viewMap path with a poiname and
                // dev=0; a name such as "A B" is encoded as "A%20B".
                String url = "androidamap://viewMap?sourceApplication="+Uri.encode(sourceApplication) +"&poiname="
                        +Uri.encode(name)+"&lat=" + lat
                        + "&lon=" + lng + "&dev=0";
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //转换为百度经纬度
    private static double[] bd_encrypt(double gg_lat, double gg_lon) {
        // x holds longitude and y holds latitude, so the point is handled as a vector from the
        // origin, in degrees.
        double x = gg_lon, y = gg_lat;
        // Radius and angle get small perturbations that depend on latitude and longitude, and then
        // fixed offsets are added. For example, (0, 0) gives z = 0 and theta = 0.000003, so the
        // result is latitude 0.006 and longitude 0.0065.
        double z = sqrt(x * x + y * y) + 0.00002 * sin(y * PI);
        double theta = atan2(y, x) + 0.000003 * cos(x * PI);
        double bd_lon = z * cos(theta) + 0.0065;
        double bd_lat = z * sin(theta) + 0.006;
        return new double[]{bd_lat, bd_lon};
    }

    //由百度经纬度转换回来
    private static double[] bd_decrypt(double bd_lat, double bd_lon) {
        // Applies bd_encrypt's steps in reverse order: the fixed offsets are removed first, then
        // perturbations of the same form are subtracted from radius and angle, here computed from
        // the shifted x and y.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = sqrt(x * x + y * y) - 0.00002 * sin(y * PI);
        double theta = atan2(y, x) - 0.000003 * cos(x * PI);
        double gg_lon = z * cos(theta);
        double gg_lat = z * sin(theta);
        return new double[]{gg_lat, gg_lon};
    }
}
