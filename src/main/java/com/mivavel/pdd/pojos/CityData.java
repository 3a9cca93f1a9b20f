/*
 * Represents a city with an id, a display name and an abbreviation, and sorts cities by the
 * abbreviation's first character, with "#" entries pushed to the end. toString yields just the
 * name, while string() dumps all three fields.
 */
package com.mivavel.pdd.pojos;

import android.support.annotation.NonNull;

import com.mivavel.pdd.interfaces.Abbreviated;

public class CityData implements Abbreviated, Comparable<CityData> {

    private String cityid;
    private String name;
    private String abbreviation;


    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the first character of the abbreviation as a one-character String, so "bj" gives
     * "b". A null abbreviation throws NullPointerException, and an empty one makes substring throw
     * StringIndexOutOfBoundsException.
     */
    @Override
    public String getInitial() {
        return getAbbreviation().substring(0,1);
    }

    @Override
    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * Example: "bj" against "#x" differ and only one starts with "#", so the result is -1. "bj"
     * against "bd" reach the last branch and compare "b" with "b", which returns 0 even though the
     * abbreviations differ.
     */
    @Override
    public int compareTo(@NonNull CityData o) {
        if (getAbbreviation().equals(o.getAbbreviation())) {
            return 0;
        } else {
            // entries starting with "#" sort after all others
            if (getAbbreviation().startsWith("#") ^ o.getAbbreviation().startsWith("#")) {
                return getAbbreviation().startsWith("#") ? 1 : -1;
            } else {
                return getInitial().compareTo(o.getInitial());
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }


    public String string() {
        return "CityData{" +
                "name='" + name + '\'' +
                ", cityid='" + cityid + '\'' +
                ", abbreviation='" + abbreviation + '\'' +
                '}';
    }
}
