package com.mivavel.pdd.pojos;

/**
 * City and district ids of a position.
 */
public class LatLngToCity {
    private String cityid;
    private String townid;

    public String getCityid() {
        return cityid;
    }

    public String getTownid() {
        return townid;
    }
}
