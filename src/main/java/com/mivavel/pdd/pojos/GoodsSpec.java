/*
 * Holds one spec entry of a goods item: an id, two attribute id/name pairs, its own stock count,
 * three price Strings, two limit counts and two profit Strings, with plain accessors and a
 * toString. GoodsDetail holds a list of these in its spec field.
 */
package com.mivavel.pdd.pojos;

public class GoodsSpec {

    private long id;
    /**
     * Each id/name pair is set independently. An absent id reads 0 and an absent name reads null,
     * and nothing here checks that an id and its name agree.
     */
    private int attrid1;
    private int attrid2;
    private String attrname1;
    private String attrname2;
    private int stocks;
    /**
     * Prices are kept as Strings, so comparing two specs by price needs parsing first; a String
     * compareTo would put "10" before "9".
     */
    private String martetprices;
    private String pretium;
    private String mpretium;
    /**
     * everylimit and sumlimit are ints that read 0 when absent, and nothing here checks them
     * against stocks or against each other.
     */
    private int everylimit;
    private int sumlimit;
    private String profit1;
    private String profit2;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAttrid1() {
        return attrid1;
    }

    public void setAttrid1(int attrid1) {
        this.attrid1 = attrid1;
    }

    public int getAttrid2() {
        return attrid2;
    }

    public void setAttrid2(int attrid2) {
        this.attrid2 = attrid2;
    }

    public String getAttrname1() {
        return attrname1;
    }

    public void setAttrname1(String attrname1) {
        this.attrname1 = attrname1;
    }

    public String getAttrname2() {
        return attrname2;
    }

    public void setAttrname2(String attrname2) {
        this.attrname2 = attrname2;
    }

    public int getStocks() {
        return stocks;
    }

    public void setStocks(int stocks) {
        this.stocks = stocks;
    }

    public String getMartetprices() {
        return martetprices;
    }

    public void setMartetprices(String martetprices) {
        this.martetprices = martetprices;
    }

    public String getPretium() {
        return pretium;
    }

    public void setPretium(String pretium) {
        this.pretium = pretium;
    }

    public String getMpretium() {
        return mpretium;
    }

    public void setMpretium(String mpretium) {
        this.mpretium = mpretium;
    }


    public int getEverylimit() {
        return everylimit;
    }

    public void setEverylimit(int everylimit) {
        this.everylimit = everylimit;
    }

    public int getSumlimit() {
        return sumlimit;
    }

    public void setSumlimit(int sumlimit) {
        this.sumlimit = sumlimit;
    }

    public String getProfit1() {
        return profit1;
    }

    public void setProfit1(String profit1) {
        this.profit1 = profit1;
    }

    public String getProfit2() {
        return profit2;
    }

    public void setProfit2(String profit2) {
        this.profit2 = profit2;
    }

    /**
     * Example: id 3 with attrname1 "L" and everything else unset gives GoodsSpec{id=3, attrid1=0,
     * attrid2=0, attrname1='L', attrname2='null', stocks=0, …, profit2='null'}.
     */
    @Override
    public String toString() {
        return "GoodsSpec{" +
                "id=" + id +
                ", attrid1=" + attrid1 +
                ", attrid2=" + attrid2 +
                ", attrname1='" + attrname1 + '\'' +
                ", attrname2='" + attrname2 + '\'' +
                ", stocks=" + stocks +
                ", martetprices='" + martetprices + '\'' +
                ", pretium='" + pretium + '\'' +
                ", mpretium='" + mpretium + '\'' +
                ", everylimit=" + everylimit +
                ", sumlimit=" + sumlimit +
                ", profit1='" + profit1 + '\'' +
                ", profit2='" + profit2 + '\'' +
                '}';
    }
}
