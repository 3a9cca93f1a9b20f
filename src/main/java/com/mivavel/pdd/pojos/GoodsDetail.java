/*
 * Holds the full detail of one goods entry. It has the fields also found in Goods, with ids typed
 * as long and counts as int, followed by spec, limit, expiry and packing codes, several blocks of
 * notice text, store contact and location, nested lists of GoodsSpec and GoodsAttr, and one
 * GoodsRate. Gson's SerializedName maps six snake_case keys onto camelCase fields. Every accessor
 * only reads or replaces its own field, and toString prints everything, calling each nested
 * object's own toString.
 */
package com.mivavel.pdd.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 对应商品详情接口
 */

public class GoodsDetail {

    /**
     * id, siteid, storeid and cateid are long here but Strings in Goods. A missing key leaves them
     * 0, and a fractional or non-numeric value in the data makes Gson throw JsonSyntaxException.
     */
    private long id;
    private long siteid;
    private long storeid;
    private String storename;
    private String goodsname;
    private long cateid;
    /**
     * stocks, sales, timelimit and ratenum are ints here but Strings in Goods; an absent key reads
     * as 0, the same as an explicit zero.
     */
    private int stocks;
    private int sales;
    private String isrecommend;
    private String opentime;
    private String closetime;
    private int timelimit;
    /**
     * Prices and rates stay Strings here as in Goods, so they copy across unchanged but need
     * parsing before any arithmetic.
     */
    private String minpretium;
    private String maxpretium;
    private String rate;
    private String distance;
    private int isbookin;
    private int importcode;
    private String cover;
    private String posters;
    private int ratenum;
    private String totalrate;
    private String maxmartetprices;
    private String createtime;
    /**
     * Uses the same key, sales_status, as Goods; changing the annotation string on only one class
     * makes the two read different keys.
     */
    @SerializedName("sales_status")
    private int salesStatus;//凌晨4点下架为0，其他时间上架为1

    private String maxprofit;

    /**
     * Like canback, spectype, expiretype, ispack and tags, this int is not limited here to the
     * codes listed beside it. An absent key gives 0, which is none of those codes.
     */
    private int types;//商品类型(1.优选商品；2.实拍商品)
    private int issale;//是否特惠
    private int version;//用于判断当前规格
    private int canback;//规格限购类型：1每单，2每人
    private int spectype;//是否需要选择规格：1.不需要；2.需要
    /**
     * expiredate and expireday are stored independently of this code and of each other, and
     * nothing here checks that the one matching expiretype is set.
     */
    private int expiretype;//有效期类型1.固定日期2.领取后*个自然日
    private String expiredate;//固定日期到期日期
    private int expireday;//固定日期到期天数
    private int ispack;//是否有打包费(1.无2.有)
    private int tags;//商品属性：1-立即发码，2-集齐发码，3-约满发码
    /**
     * Gson fills this list only when the key is present and otherwise leaves it null, so check for
     * null before iterating; the same holds for spec and attr.
     */
    private List<String> plist;//封面列表（targetId、staging：storetopic跳转的话专题id）

    /**
     * The annotation string, not the Java name, must equal the JSON key; info_txt, bookin_info,
     * code_info, goods_rate and is_remind all map to camelCase fields this way.
     */
    @SerializedName("info_txt")
    private String infoTxt; //说明字段

    private String info;  //商品使用须知
    @SerializedName("bookin_info")
    private String bookinInfo; //约满须知
    @SerializedName("code_info")
    private String codeInfo; //预约须知
    /**
     * Store contact and location are kept as text. lat and lng are Strings, so map use needs
     * Double.parseDouble, which throws on empty or null input.
     */
    private String address;
    private String phone;
    private String businesstime;
    private String lat;
    private String lng;
    /**
     * A long, while opentime, closetime, createtime and expiredate are Strings; it is 0 when the
     * key is absent.
     */
    private long surplustime;//活动商品的剩余/结束时间,pc端用
    /**
     * Each element is one GoodsSpec with its own stocks, prices and limits, and nothing here keeps
     * those per-spec stocks in step with the stocks field above.
     */
    private List<GoodsSpec> spec;
    /**
     * A nested object read from goods_rate. It is null when the key is absent, so check the result
     * of getGoodsRate before use.
     */
    @SerializedName("goods_rate")
    private GoodsRate goodsRate;
    private List<GoodsAttr> attr;
    /**
     * An absent is_remind key leaves 0, so a missing flag reads the same as an explicit 0.
     */
    @SerializedName("is_remind")
    private int isRemind;//是否提醒 1提醒，0不提醒

    /**
     * Each getter returns the field itself. For the list and nested-object fields, that is the
     * same instance held here, so changes made through it show up in this object.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSiteid() {
        return siteid;
    }

    public void setSiteid(long siteid) {
        this.siteid = siteid;
    }

    public long getStoreid() {
        return storeid;
    }

    public void setStoreid(long storeid) {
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

    public long getCateid() {
        return cateid;
    }

    public void setCateid(long cateid) {
        this.cateid = cateid;
    }

    public int getStocks() {
        return stocks;
    }

    public void setStocks(int stocks) {
        this.stocks = stocks;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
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

    public int getTimelimit() {
        return timelimit;
    }

    public void setTimelimit(int timelimit) {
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

    public int getRatenum() {
        return ratenum;
    }

    public void setRatenum(int ratenum) {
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

    public int getTypes() {
        return types;
    }

    public void setTypes(int types) {
        this.types = types;
    }

    public int getIssale() {
        return issale;
    }

    public void setIssale(int issale) {
        this.issale = issale;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getCanback() {
        return canback;
    }

    public void setCanback(int canback) {
        this.canback = canback;
    }

    public int getSpectype() {
        return spectype;
    }

    public void setSpectype(int spectype) {
        this.spectype = spectype;
    }

    public int getExpiretype() {
        return expiretype;
    }

    public void setExpiretype(int expiretype) {
        this.expiretype = expiretype;
    }

    public String getExpiredate() {
        return expiredate;
    }

    public void setExpiredate(String expiredate) {
        this.expiredate = expiredate;
    }

    public int getExpireday() {
        return expireday;
    }

    public void setExpireday(int expireday) {
        this.expireday = expireday;
    }

    public int getIspack() {
        return ispack;
    }

    public void setIspack(int ispack) {
        this.ispack = ispack;
    }

    public int getTags() {
        return tags;
    }

    public void setTags(int tags) {
        this.tags = tags;
    }

    public List<String> getPlist() {
        return plist;
    }

    public void setPlist(List<String> plist) {
        this.plist = plist;
    }

    public String getInfoTxt() {
        return infoTxt;
    }

    public void setInfoTxt(String infoTxt) {
        this.infoTxt = infoTxt;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getBookinInfo() {
        return bookinInfo;
    }

    public void setBookinInfo(String bookinInfo) {
        this.bookinInfo = bookinInfo;
    }

    public String getCodeInfo() {
        return codeInfo;
    }

    public void setCodeInfo(String codeInfo) {
        this.codeInfo = codeInfo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBusinesstime() {
        return businesstime;
    }

    public void setBusinesstime(String businesstime) {
        this.businesstime = businesstime;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public long getSurplustime() {
        return surplustime;
    }

    public void setSurplustime(long surplustime) {
        this.surplustime = surplustime;
    }

    public List<GoodsSpec> getSpec() {
        return spec;
    }

    /**
     * Stores the given list reference without copying, so later changes the caller makes to that
     * list are seen here too.
     */
    public void setSpec(List<GoodsSpec> spec) {
        this.spec = spec;
    }

    public GoodsRate getGoodsRate() {
        return goodsRate;
    }

    public void setGoodsRate(GoodsRate goodsRate) {
        this.goodsRate = goodsRate;
    }

    public List<GoodsAttr> getAttr() {
        return attr;
    }

    public void setAttr(List<GoodsAttr> attr) {
        this.attr = attr;
    }

    public int getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(int isRemind) {
        this.isRemind = isRemind;
    }

    /**
     * Ints and longs print bare, and Strings print in single quotes, with null as 'null'. plist
     * and spec print through the list's own toString, for example spec=[GoodsSpec{id=3, …}], or
     * spec=null when unset.
     */
    @Override
    public String toString() {
        return "GoodsDetail{" +
                "id=" + id +
                ", siteid=" + siteid +
                ", storeid=" + storeid +
                ", storename='" + storename + '\'' +
                ", goodsname='" + goodsname + '\'' +
                ", cateid=" + cateid +
                ", stocks=" + stocks +
                ", sales=" + sales +
                ", isrecommend='" + isrecommend + '\'' +
                ", opentime='" + opentime + '\'' +
                ", closetime='" + closetime + '\'' +
                ", timelimit=" + timelimit +
                ", minpretium='" + minpretium + '\'' +
                ", maxpretium='" + maxpretium + '\'' +
                ", rate='" + rate + '\'' +
                ", distance='" + distance + '\'' +
                ", isbookin=" + isbookin +
                ", importcode=" + importcode +
                ", cover='" + cover + '\'' +
                ", posters='" + posters + '\'' +
                ", ratenum=" + ratenum +
                ", totalrate='" + totalrate + '\'' +
                ", maxmartetprices='" + maxmartetprices + '\'' +
                ", createtime='" + createtime + '\'' +
                ", salesStatus=" + salesStatus +
                ", maxprofit='" + maxprofit + '\'' +
                ", types=" + types +
                ", issale=" + issale +
                ", version=" + version +
                ", canback=" + canback +
                ", spectype=" + spectype +
                ", expiretype=" + expiretype +
                ", expiredate='" + expiredate + '\'' +
                ", expireday=" + expireday +
                ", ispack=" + ispack +
                ", tags=" + tags +
                ", plist=" + plist +
                ", infoTxt='" + infoTxt + '\'' +
                ", info='" + info + '\'' +
                ", bookinInfo='" + bookinInfo + '\'' +
                ", codeInfo='" + codeInfo + '\'' +
                ", address='" + address + '\'' +
                ", phone='" + phone + '\'' +
                ", businesstime='" + businesstime + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", surplustime=" + surplustime +
                ", spec=" + spec +
                ", goodsRate=" + goodsRate +
                ", attr=" + attr +
                ", isRemind=" + isRemind +
                '}';
    }
}
