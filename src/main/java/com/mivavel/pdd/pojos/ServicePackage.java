package com.mivavel.pdd.pojos;

/**
 * A member service package; id is the pkid of the upgrade order.
 */
public class ServicePackage {
    private long id;
    private String cover;
    private String packname;
    private String desc;
    private String sitename;

    public long getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public String getPackname() {
        return packname;
    }

    public String getDesc() {
        return desc;
    }

    public String getSitename() {
        return sitename;
    }
}
