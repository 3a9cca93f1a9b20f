package com.mivavel.pdd.pojos;

/**
 * Newest release: name "PiaoDD-<versionCode>" and the download path.
 */
public class UpdateVO {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
