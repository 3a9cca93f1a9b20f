/*
 * Holds a user's account summary as one long uid and a set of String fields, each with a plain
 * getter and setter, plus a toString that prints every field. Amounts and counts alike are kept as
 * text, so this class does no parsing, validation or arithmetic, and whatever fills it decides the
 * format. Each accessor touches only its own field, so setters can be called in any order and any
 * subset may stay unset.
 */
package com.mivavel.pdd.pojos;

/**
 * Only the implicit no-argument constructor exists, so a new instance reports uid 0 and null for
 * every String until a setter or a reflective mapper fills it.
 */
public class AccountVO {
    /**
     * 用户id
     */
    private long uid;

    /**
     * 账户金额
     */
    private String balance;

    /**
     * 链动收益
     */
    private String revenue;

    /**
     * 分销收益
     */
    private String revenue2;

    /**
     * 待结算
     */
    private String waitsettle;

    /**
     * 消费金额
     */
    private String consume;

    /**
     * 总提现
     */
    private String drawings;

    /**
     * 好友数
     */
    private String subman;

    /**
     * 购买次数
     */
    private String buytimes;

    /**
     * 核销次数
     */
    private String paytimes;

    /**
     * 出局次数
     */
    private String outimes;

    /**
     * 退款次数
     */
    private String canceltimes;

    /**
     * Kept as a String, whereas GoodsDetail stores its version field as an int, so comparing the
     * two needs parsing first.
     */
    private String version;

    //账户收益
    private String totalrate;

    //消费信息
    private String totalgoods;

    //收益证明
    private String totalrevenue;

    //会员信息
    private String vipamount;

    private String vipsub;

    private String vipgroups;

    /**
     * A primitive long, so a null uid cannot be stored, and a 0 here looks the same as a uid that
     * was never set.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    /**
     * Stores the text unchanged, so an amount such as "12.50" stays a String; a caller must parse
     * it before adding or comparing, and must handle a null or empty value there.
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBalance() {
        return balance;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public String getRevenue() {
        return revenue;
    }
    public void setRevenue2(String revenue2) {
        this.revenue2 = revenue2;
    }

    public String getRevenue2() {
        return revenue2;
    }

    public void setWaitsettle(String waitsettle) {
        this.waitsettle = waitsettle;
    }

    public String getWaitsettle() {
        return waitsettle;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public String getConsume() {
        return consume;
    }

    public void setDrawings(String drawings) {
        this.drawings = drawings;
    }

    public String getDrawings() {
        return drawings;
    }

    public void setSubman(String subman) {
        this.subman = subman;
    }

    public String getSubman() {
        return subman;
    }

    public void setBuytimes(String buytimes) {
        this.buytimes = buytimes;
    }

    public String getBuytimes() {
        return buytimes;
    }

    public void setPaytimes(String paytimes) {
        this.paytimes = paytimes;
    }

    public String getPaytimes() {
        return paytimes;
    }

    public void setOutimes(String outimes) {
        this.outimes = outimes;
    }

    public String getOutimes() {
        return outimes;
    }

    public void setCanceltimes(String canceltimes) {
        this.canceltimes = canceltimes;
    }

    public String getCanceltimes() {
        return canceltimes;
    }
    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setTotalrate(String totalrate) {
        this.totalrate = totalrate;
    }

    public String getTotalrate() {
        return totalrate;
    }

    public void setTotalgoods(String totalgoods) {
        this.totalgoods = totalgoods;
    }

    public String getTotalgoods() {
        return totalgoods;
    }

    public void setTotalrevenue(String totalrevenue) {
        this.totalrevenue = totalrevenue;
    }

    public String getTotalrevenue() {
        return totalrevenue;
    }

    public void setVipamount(String vipamount) {
        this.vipamount = vipamount;
    }

    public String getVipamount() {
        return vipamount;
    }

    public void setVipsub(String vipsub) {
        this.vipsub = vipsub;
    }

    public String getVipsub() {
        return vipsub;
    }

    public void setVipgroups(String vipgroups) {
        this.vipgroups = vipgroups;
    }

    public String getVipgroups() {
        return vipgroups;
    }

    /**
     * Only uid prints bare, and every String prints inside single quotes, with a null one shown as
     * 'null'. Example: uid 7 with only balance "3.00" set gives AccountVO{uid=7, balance='3.00',
     * revenue='null', … , vipgroups='null'}.
     */
    @Override
    public String toString() {
        return "AccountVO{" +
                "uid=" + uid +
                ", balance='" + balance + '\'' +
                ", revenue='" + revenue + '\'' +
                ", revenue2='" + revenue2 + '\'' +
                ", waitsettle='" + waitsettle + '\'' +
                ", consume='" + consume + '\'' +
                ", drawings='" + drawings + '\'' +
                ", subman='" + subman + '\'' +
                ", buytimes='" + buytimes + '\'' +
                ", paytimes='" + paytimes + '\'' +
                ", outimes='" + outimes + '\'' +
                ", canceltimes='" + canceltimes + '\'' +
                ", version='" + version + '\'' +
                ", totalrate='" + totalrate + '\'' +
                ", totalgoods='" + totalgoods + '\'' +
                ", totalrevenue='" + totalrevenue + '\'' +
                ", vipamount='" + vipamount + '\'' +
                ", vipsub='" + vipsub + '\'' +
                ", vipgroups='" + vipgroups + '\'' +
                '}';
    }
}
