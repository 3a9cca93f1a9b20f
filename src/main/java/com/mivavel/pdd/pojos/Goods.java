/*
 * Holds one goods entry as flat fields with plain getters and setters, plus a toString that prints
 * all of them. Almost every value is a String, including ids, counts and prices; only isbookin,
 * importcode and salesStatus are ints. Gson's SerializedName maps the JSON key sales_status onto
 * salesStatus. GoodsDetail repeats these fields but types several of them as long or int, so
 * moving data between the two needs parsing.
 */
package com.mivavel.pdd.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * Only the implicit no-argument constructor exists, so a field whose key is absent stays null if
 * it is a String and 0 if it is an int.
 */
public class Goods {
    /**
     * Kept as a String, while GoodsDetail holds id as a long, so matching an entry to its detail
     * needs Long.parseLong or String.valueOf.
     */
    private String id;
    private String siteid;
    private String storeid;
    private String storename;
    private String goodsname;
    private String cateid;
    /**
     * stocks, sales, timelimit and ratenum are Strings here but ints in GoodsDetail.
     * Integer.parseInt on them throws NumberFormatException for empty or non-numeric text.
     */
    private String stocks;
    private String sales;
    private String isrecommend;
    private String opentime;
    private String closetime;
    private String timelimit;
    private String minpretium;//原价
    private String maxpretium;//原价
    private String rate;//星级
    private String distance;
    /**
     * isbookin and importcode are ints both here and in GoodsDetail, so they copy across without
     * conversion.
     */
    private int isbookin;
    private int importcode;
    private String cover;
    private String posters;
    private String ratenum;
    private String totalrate;
    private String maxmartetprices;//最大售价
    private String createtime;

    /**
     * Gson reads and writes this field under the key sales_status. The Java name can change
     * freely, but the annotation string must match the key exactly, or the field stays 0 without
     * any error.
     */
    @SerializedName("sales_status")
    private int salesStatus;//凌晨4点下架为0，其他时间上架为1
    private String maxprofit;

    /**
     * Each getter returns the stored field as is, and each setter replaces it with no check or
     * conversion; no accessor derives one field from another.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getStoreid() {
        return storeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getCateid() {
        return cateid;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public String getStocks() {
        return stocks;
    }

    public void setStocks(String stocks) {
        this.stocks = stocks;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getIsrecommend() {
        return isrecommend;
    }

    public void setIsrecommend(String isrecommend) {
        this.isrecommend = isrecommend;
    }

    public String getOpentime() {
        return opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public String getClosetime() {
        return closetime;
    }

    public void setClosetime(String closetime) {
        this.closetime = closetime;
    }

    public String getTimelimit() {
        return timelimit;
    }

    public void setTimelimit(String timelimit) {
        this.timelimit = timelimit;
    }

    public String getMinpretium() {
        return minpretium;
    }

    public void setMinpretium(String minpretium) {
        this.minpretium = minpretium;
    }

    public String getMaxpretium() {
        return maxpretium;
    }

    public void setMaxpretium(String maxpretium) {
        this.maxpretium = maxpretium;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getIsbookin() {
        return isbookin;
    }

    public void setIsbookin(int isbookin) {
        this.isbookin = isbookin;
    }

    public int getImportcode() {
        return importcode;
    }

    public void setImportcode(int importcode) {
        this.importcode = importcode;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPosters() {
        return posters;
    }

    public void setPosters(String posters) {
        this.posters = posters;
    }

    public String getRatenum() {
        return ratenum;
    }

    public void setRatenum(String ratenum) {
        this.ratenum = ratenum;
    }

    public String getTotalrate() {
        return totalrate;
    }

    public void setTotalrate(String totalrate) {
        this.totalrate = totalrate;
    }

    public String getMaxmartetprices() {
        return maxmartetprices;
    }

    public void setMaxmartetprices(String maxmartetprices) {
        this.maxmartetprices = maxmartetprices;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * A missing sales_status key leaves 0, which reads the same as a 0 sent in the data.
     */
    public int getSalesStatus() {
        return salesStatus;
    }

    public void setSalesStatus(int salesStatus) {
        this.salesStatus = salesStatus;
    }

    public String getMaxprofit() {
        return maxprofit;
    }

    public void setMaxprofit(String maxprofit) {
        this.maxprofit = maxprofit;
    }

    /**
     * The three int fields print bare and every String prints in single quotes, with null shown as
     * 'null'. For example, id "5" and salesStatus 1 with everything else unset gives Goods{id='5',
     * siteid='null', … , isbookin=0, importcode=0, … , salesStatus=1, maxprofit='null'}.
     */
    @Override
    public String toString() {
        return "Goods{" +
                "id='" + id + '\'' +
                ", siteid='" + siteid + '\'' +
                ", storeid='" + storeid + '\'' +
                ", storename='" + storename + '\'' +
                ", goodsname='" + goodsname + '\'' +
                ", cateid='" + cateid + '\'' +
                ", stocks='" + stocks + '\'' +
                ", sales='" + sales + '\'' +
                ", isrecommend='" + isrecommend + '\'' +
                ", opentime='" + opentime + '\'' +
                ", closetime='" + closetime + '\'' +
                ", timelimit='" + timelimit + '\'' +
                ", minpretium='" + minpretium + '\'' +
                ", maxpretium='" + maxpretium + '\'' +
                ", rate='" + rate + '\'' +
                ", distance='" + distance + '\'' +
                ", isbookin=" + isbookin +
                ", importcode=" + importcode +
                ", cover='" + cover + '\'' +
                ", posters='" + posters + '\'' +
                ", ratenum='" + ratenum + '\'' +
                ", totalrate='" + totalrate + '\'' +
                ", maxmartetprices='" + maxmartetprices + '\'' +
                ", createtime='" + createtime + '\'' +
                ", salesStatus=" + salesStatus +
                ", maxprofit='" + maxprofit + '\'' +
                '}';
    }
}
