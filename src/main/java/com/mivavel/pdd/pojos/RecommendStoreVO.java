/*
 * Holds one store record as a mutable bean filled from JSON. Unannotated fields use the key of the
 * same name under Gson's default naming, and six @SerializedName fields use snake_case keys.
 * Accessors store and return values without checks or copies. With no toString override, printing
 * an instance gives only Object's class-name-and-hash form.
 */
package com.mivavel.pdd.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description : 推荐店铺POJO
 */

public class RecommendStoreVO {

    /**
     * Ids here are int, so a JSON value above 2147483647 makes Gson fail the read; a missing key
     * leaves 0.
     */
    private int id;
    private int uid;
    private int siteid;
    private int storeid;
    private String status;
    private String storename;
    private String phone;
    private String address;
    private int cateid;
    private String catename;
    private String city;
    /**
     * cityid and townid are long while the other ids are int, so only these two fit values beyond
     * the int range.
     */
    private long cityid;
    private String town;
    private long townid;
    private String cover;
    /**
     * plistDoor takes a single string while plist takes a JSON array of strings; a JSON array sent
     * under plist_door, or a bare string under plist, makes Gson fail the read.
     */
    @SerializedName("plist_door")
    private String plistDoor;
    private List<String> plist;
    @SerializedName("store_master")
    private String storeMaster;
    private String licence;
    private String remark;
    /**
     * Timestamps are kept as the raw strings sent, with no format parsed or checked here.
     */
    private String createtime;
    private String updatetime;
    @SerializedName("idcard_front")
    private String idcardFront;
    @SerializedName("idcard_back")
    private String idcardBack;
    /**
     * Opening and closing times are separate strings; nothing here checks their format or that the
     * opening time comes first.
     */
    @SerializedName("businesstime_open")
    private String businesstimeOpen;
    @SerializedName("businesstime_close")
    private String businesstimeClose;

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
    public int getUid() {
        return uid;
    }

    public void setSiteid(int siteid) {
        this.siteid = siteid;
    }
    public int getSiteid() {
        return siteid;
    }

    public void setStoreid(int storeid) {
        this.storeid = storeid;
    }
    public int getStoreid() {
        return storeid;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    public String getStatus() {
        return status;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }
    public String getStorename() {
        return storename;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    public String getAddress() {
        return address;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
    }
    public int getCateid() {
        return cateid;
    }

    public void setCatename(String catename) {
        this.catename = catename;
    }
    public String getCatename() {
        return catename;
    }

    public void setCity(String city) {
        this.city = city;
    }
    public String getCity() {
        return city;
    }

    public void setCityid(long cityid) {
        this.cityid = cityid;
    }
    public long getCityid() {
        return cityid;
    }

    public void setTown(String town) {
        this.town = town;
    }
    public String getTown() {
        return town;
    }

    public void setTownid(long townid) {
        this.townid = townid;
    }
    public long getTownid() {
        return townid;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
    public String getCover() {
        return cover;
    }

    public String getPlistDoor() {
        return plistDoor;
    }

    public void setPlistDoor(String plistDoor) {
        this.plistDoor = plistDoor;
    }

    /**
     * Stores the caller's list reference, so later edits to that list show through getPlist.
     */
    public void setPlist(List<String> plist) {
        this.plist = plist;
    }
    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this object; null
     * if the key was absent.
     */
    public List<String> getPlist() {
        return plist;
    }

    public String getStoreMaster() {
        return storeMaster;
    }

    public void setStoreMaster(String storeMaster) {
        this.storeMaster = storeMaster;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }
    public String getLicence() {
        return licence;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getRemark() {
        return remark;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getBusinesstimeOpen() {
        return businesstimeOpen;
    }

    public void setBusinesstimeOpen(String businesstimeOpen) {
        this.businesstimeOpen = businesstimeOpen;
    }

    public String getBusinesstimeClose() {
        return businesstimeClose;
    }

    public void setBusinesstimeClose(String businesstimeClose) {
        this.businesstimeClose = businesstimeClose;
    }

    public String getIdcardFront() {
        return idcardFront;
    }

    public void setIdcardFront(String idcardFront) {
        this.idcardFront = idcardFront;
    }

    public String getIdcardBack() {
        return idcardBack;
    }

    public void setIdcardBack(String idcardBack) {
        this.idcardBack = idcardBack;
    }
}
