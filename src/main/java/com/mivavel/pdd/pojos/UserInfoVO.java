/*
 * Holds a user profile as a mutable bean filled from JSON under Gson's default naming, since no
 * field is annotated. Every scalar field is a String, numeric ids included, so values are kept
 * exactly as sent. account binds a nested object to AccountVO, and openuser keeps its subtree as
 * an unparsed JsonElement. toString dumps every field on one line.
 */
package com.mivavel.pdd.pojos;

import com.google.gson.JsonElement;

/**
 * Description : 用户信息
 */

public class UserInfoVO {

    /**
     * uid is a String here but an int in OrderVO and RecommendStoreVO, so matching users across
     * them needs a conversion; Gson reads a JSON number into this field as its text, for example
     * 42 becomes "42".
     */
    private String uid;
    private String nickname;
    private String headimgurl;
    private String genre;
    private String country;
    private String province;
    private String city;
    private String grade;
    private String mobile;
    private String identity;
    private String createtime;
    /**
     * Held as text, unlike the long cityid in RecommendStoreVO, so comparing the two needs
     * parsing.
     */
    private String cityid;
    private String beforeparentuid;
    /**
     * Both parent ids are strings with no link kept between them; a missing key leaves null.
     */
    private String parentuid;
    private String cityname;
    private String lastcityid;
    private String lastcityname;
    private String qrcode;
    /**
     * The expiry time is stored as sent; nothing here parses it or compares it with the current
     * time.
     */
    private String qrcodeoutime;
    private String lasttownid;
    private String vipfrom;
    private String siteid;
    /**
     * A nested object bound to AccountVO; an absent key leaves it null, so callers must check
     * before use.
     */
    private AccountVO account;
    /**
     * Typed as JsonElement so any JSON shape under openuser is accepted without a matching class;
     * callers must test whether it is an object, array or primitive before reading it.
     */
    private JsonElement openuser;

    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getUid() {
        return uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public String getNickname() {
        return nickname;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
    public String getGenre() {
        return genre;
    }

    public void setCountry(String country) {
        this.country = country;
    }
    public String getCountry() {
        return country;
    }

    public void setProvince(String province) {
        this.province = province;
    }
    public String getProvince() {
        return province;
    }

    public void setCity(String city) {
        this.city = city;
    }
    public String getCity() {
        return city;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
    public String getGrade() {
        return grade;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getMobile() {
        return mobile;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
    public String getIdentity() {
        return identity;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
    public String getCreatetime() {
        return createtime;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }
    public String getCityid() {
        return cityid;
    }

    public void setBeforeparentuid(String beforeparentuid) {
        this.beforeparentuid = beforeparentuid;
    }
    public String getBeforeparentuid() {
        return beforeparentuid;
    }

    public void setParentuid(String parentuid) {
        this.parentuid = parentuid;
    }
    public String getParentuid() {
        return parentuid;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }
    public String getCityname() {
        return cityname;
    }

    public void setLastcityid(String lastcityid) {
        this.lastcityid = lastcityid;
    }
    public String getLastcityid() {
        return lastcityid;
    }

    public void setLastcityname(String lastcityname) {
        this.lastcityname = lastcityname;
    }
    public String getLastcityname() {
        return lastcityname;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }
    public String getQrcode() {
        return qrcode;
    }

    public void setQrcodeoutime(String qrcodeoutime) {
        this.qrcodeoutime = qrcodeoutime;
    }
    public String getQrcodeoutime() {
        return qrcodeoutime;
    }

    public void setLasttownid(String lasttownid) {
        this.lasttownid = lasttownid;
    }
    public String getLasttownid() {
        return lasttownid;
    }

    public void setVipfrom(String vipfrom) {
        this.vipfrom = vipfrom;
    }
    public String getVipfrom() {
        return vipfrom;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }
    public String getSiteid() {
        return siteid;
    }

    public void setAccount(AccountVO account) {
        this.account = account;
    }
    public AccountVO getAccount() {
        return account;
    }

    public void setOpenuser(JsonElement openuser) {
        this.openuser = openuser;
    }
    /**
     * Returns the stored element itself, so changes made to a returned JsonObject or JsonArray
     * show in this profile.
     */
    public JsonElement getOpenuser() {
        return openuser;
    }

    @Override
    public String toString() {
        // openuser is printed inside single quotes through JsonElement.toString, which gives its
        // JSON text, so an object appears as '{...}'; account prints through AccountVO's own
        // toString, and a null field of either kind shows as null.
        return "UserInfoVO{" +
                "uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", genre='" + genre + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", grade='" + grade + '\'' +
                ", mobile='" + mobile + '\'' +
                ", identity='" + identity + '\'' +
                ", createtime='" + createtime + '\'' +
                ", cityid='" + cityid + '\'' +
                ", beforeparentuid='" + beforeparentuid + '\'' +
                ", parentuid='" + parentuid + '\'' +
                ", cityname='" + cityname + '\'' +
                ", lastcityid='" + lastcityid + '\'' +
                ", lastcityname='" + lastcityname + '\'' +
                ", qrcode='" + qrcode + '\'' +
                ", qrcodeoutime='" + qrcodeoutime + '\'' +
                ", lasttownid='" + lasttownid + '\'' +
                ", vipfrom='" + vipfrom + '\'' +
                ", siteid='" + siteid + '\'' +
                ", account=" + account +
                ", openuser='" + openuser + '\'' +
                '}';
    }
}
