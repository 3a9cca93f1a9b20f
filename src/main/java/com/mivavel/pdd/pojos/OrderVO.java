/*
 * Holds an order summary as a mutable bean. It has the same 21 fields, types and order as the
 * first part of OrderDetailVO, without the detail lists, the boolean or the import-code fields. No
 * field is annotated, so Gson maps each one to the JSON key of the same name under its default
 * naming. Accessors store and return values without checks, and toString gives a one-line dump for
 * logs.
 */
package com.mivavel.pdd.pojos;

/**
 * Description : POJO
 */

public class OrderVO {

    /**
     * The only long field; the other ids are int, so a JSON value above 2147483647 in any of them
     * makes Gson fail the read.
     */
    private long orderid;
    private int uid;
    private int totalnums;
    /**
     * Counts are independent ints; nothing here ties usenums or backnums to totalnums, and an
     * absent key leaves 0.
     */
    private int usenums;
    private int usebookin;
    private int backnums;
    /**
     * Kept as text, so any status value is accepted, and a JSON number here is read as its string
     * form.
     */
    private String status;
    /**
     * Amounts stay strings so no decimal is rounded through a float; callers must parse them
     * before doing arithmetic, and a missing key leaves null.
     */
    private String onlineamount;
    private String totalprice;
    private String passtime;
    private int storeid;
    private int siteid;
    /**
     * Flag-like fields here are ints, so values other than 0 and 1 are stored as sent rather than
     * rejected.
     */
    private int israte;
    private String goodsname;
    private String specinfo;
    private String cover;
    private int gid;
    private int specid;
    private int iscodes;
    private int isbookin;
    private int isback;

    public long getOrderid() {
        return orderid;
    }

    public void setOrderid(long orderid) {
        this.orderid = orderid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getTotalnums() {
        return totalnums;
    }

    public void setTotalnums(int totalnums) {
        this.totalnums = totalnums;
    }

    public int getUsenums() {
        return usenums;
    }

    public void setUsenums(int usenums) {
        this.usenums = usenums;
    }

    public int getUsebookin() {
        return usebookin;
    }

    public void setUsebookin(int usebookin) {
        this.usebookin = usebookin;
    }

    public int getBacknums() {
        return backnums;
    }

    public void setBacknums(int backnums) {
        this.backnums = backnums;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOnlineamount() {
        return onlineamount;
    }

    public void setOnlineamount(String onlineamount) {
        this.onlineamount = onlineamount;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public String getPasstime() {
        return passtime;
    }

    public void setPasstime(String passtime) {
        this.passtime = passtime;
    }

    public int getStoreid() {
        return storeid;
    }

    public void setStoreid(int storeid) {
        this.storeid = storeid;
    }

    public int getSiteid() {
        return siteid;
    }

    public void setSiteid(int siteid) {
        this.siteid = siteid;
    }

    public int getIsrate() {
        return israte;
    }

    public void setIsrate(int israte) {
        this.israte = israte;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getSpecinfo() {
        return specinfo;
    }

    public void setSpecinfo(String specinfo) {
        this.specinfo = specinfo;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public int getSpecid() {
        return specid;
    }

    public void setSpecid(int specid) {
        this.specid = specid;
    }

    public int getIscodes() {
        return iscodes;
    }

    public void setIscodes(int iscodes) {
        this.iscodes = iscodes;
    }

    public int getIsbookin() {
        return isbookin;
    }

    public void setIsbookin(int isbookin) {
        this.isbookin = isbookin;
    }

    public int getIsback() {
        return isback;
    }

    public void setIsback(int isback) {
        this.isback = isback;
    }

    @Override
    public String toString() {
        // Fields print in declaration order in the same layout OrderDetailVO uses up to isback, so
        // the two dumps line up; strings are single-quoted, so a null shows as 'null'.
        return "OrderVO{" +
                "orderid=" + orderid +
                ", uid=" + uid +
                ", totalnums=" + totalnums +
                ", usenums=" + usenums +
                ", usebookin=" + usebookin +
                ", backnums=" + backnums +
                ", status='" + status + '\'' +
                ", onlineamount='" + onlineamount + '\'' +
                ", totalprice='" + totalprice + '\'' +
                ", passtime='" + passtime + '\'' +
                ", storeid=" + storeid +
                ", siteid=" + siteid +
                ", israte=" + israte +
                ", goodsname='" + goodsname + '\'' +
                ", specinfo='" + specinfo + '\'' +
                ", cover='" + cover + '\'' +
                ", gid=" + gid +
                ", specid=" + specid +
                ", iscodes=" + iscodes +
                ", isbookin=" + isbookin +
                ", isback=" + isback +
                '}';
    }
}
