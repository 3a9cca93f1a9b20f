package com.mivavel.pdd.pojos;

/**
 * One home banner: its image.
 */
public class BannerVO {
    private String cover;

    public String getCover() {
        return cover;
    }
}
