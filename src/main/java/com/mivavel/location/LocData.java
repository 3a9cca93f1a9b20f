/*
 * A mutable holder for one position: a set of address strings plus latitude and longitude as
 * doubles, each with a plain getter and setter. No method checks or derives anything, so whatever
 * a caller sets is read back unchanged. Nothing ties the fields together; an instance can hold a
 * city with no coordinates or the reverse.
 */
package com.mivavel.location;

/**
 * One located position with its address parts, as LocationObservable fills it.
 */
public class LocData {
    /**
     * Every String field stays null until its setter runs, and the getters return it as is, so
     * readers must handle null for any part that was not filled.
     */
    private String adCode;
    private String address;
    private String aoiName;
    private String city;
    private String cityCode;
    private String country;
    private String district;
    private String poiName;
    private String province;
    private String road;
    private String street;
    private String streetNum;
    /**
     * Unset coordinates read as 0.0, the Java default for a double field, not as a missing value.
     */
    private double latitude;
    private double longitude;

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAoiName() {
        return aoiName;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * The value is stored without any range check, so any double, including NaN, is kept as given;
     * the same holds for setLongitude.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
