/*
 * Holds one order as a mutable bean that Gson fills from JSON. Unannotated fields take the JSON
 * key of the same name under Gson's default naming, and the four @SerializedName fields take
 * snake_case keys. The first 21 fields repeat OrderVO's fields with the same names, types and
 * order. This class adds backornot, ispass and the bookin and importcode data, so a field added or
 * renamed in one class is not picked up by the other. Accessors only store and return values, with
 * no checks, copies or derived state.
 */
package com.mivavel.pdd.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderDetailVO {

    /**
     * Held as long while every other id here is an int, so order numbers above 2147483647 still
     * fit; an int field given a larger JSON number makes Gson fail the whole read.
     */
    private long orderid;
    private int uid;
    /**
     * These counts are plain ints with no link enforced between them: nothing here keeps usenums
     * or backnums within totalnums, and a missing key leaves 0.
     */
    private int totalnums;
    private int usenums;
    private int usebookin;
    private int backnums;
    /**
     * A string, not an enum, so any status value the JSON sends is kept unchanged, and Gson reads
     * a bare JSON number here as its text.
     */
    private String status;
    /**
     * Both money values stay strings, so no decimal is rounded through a float; callers that add
     * or compare amounts must parse them first, and a missing key leaves null.
     */
    private String onlineamount;
    private String totalprice;
    private String passtime;
    private int storeid;
    private int siteid;
    /**
     * This and the is-prefixed fields below are ints, not booleans, so a value other than 0 or 1
     * is stored as sent; backornot is the only boolean field in the class.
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
    /**
     * Unlike the int flags, this takes JSON true or false and defaults to false when the key is
     * absent.
     */
    private boolean backornot;
    private int ispass;
    /**
     * The annotation maps the snake_case key onto this camelCase field, so the Java name can
     * change freely but the annotation string must match the JSON; Gson builds each element as a
     * BookInDetail, and an absent key leaves the list null, not empty.
     */
    @SerializedName("bookin_detail")
    private List<BookInDetail> bookinDetail;
    /**
     * Same mapping as bookinDetail, with elements built as ImportCodeDetail; null when the key is
     * missing.
     */
    @SerializedName("importcode_detail")
    private List<ImportCodeDetail> importcodeDetail;
    @SerializedName("importcode_info")
    private String importcodeInfo;
    @SerializedName("importcode_url")
    private String importcodeUrl;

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

    public boolean isBackornot() {
        return backornot;
    }

    public void setBackornot(boolean backornot) {
        this.backornot = backornot;
    }

    public int getIspass() {
        return ispass;
    }

    public void setIspass(int ispass) {
        this.ispass = ispass;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it edits this order; it
     * may be null.
     */
    public List<BookInDetail> getBookinDetail() {
        return bookinDetail;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show up here.
     */
    public void setBookinDetail(List<BookInDetail> bookinDetail) {
        this.bookinDetail = bookinDetail;
    }

    public List<ImportCodeDetail> getImportcodeDetail() {
        return importcodeDetail;
    }

    public void setImportcodeDetail(List<ImportCodeDetail> importcodeDetail) {
        this.importcodeDetail = importcodeDetail;
    }

    public String getImportcodeInfo() {
        return importcodeInfo;
    }

    public void setImportcodeInfo(String importcodeInfo) {
        this.importcodeInfo = importcodeInfo;
    }

    public String getImportcodeUrl() {
        return importcodeUrl;
    }

    public void setImportcodeUrl(String importcodeUrl) {
        this.importcodeUrl = importcodeUrl;
    }

    @Override
    public String toString() {
        // Numbers print bare and strings in single quotes, so a null string shows as 'null', the
        // same as the text null; the two lists print through List.toString and so through each
        // element's own toString.
        return "OrderDetailVO{" +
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
                ", backornot=" + backornot +
                ", ispass=" + ispass +
                ", bookinDetail=" + bookinDetail +
                ", importcodeDetail=" + importcodeDetail +
                ", importcodeInfo='" + importcodeInfo + '\'' +
                ", importcodeUrl='" + importcodeUrl + '\'' +
                '}';
    }
}
