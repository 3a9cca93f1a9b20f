package com.mivavel.pdd.pojos;

/**
 * Refund terms of an order: message, order total and refundable amount.
 */
public class RefounVO {
    private String msg;
    private String totalprice;
    private String amount;

    public String getMsg() {
        return msg;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public String getAmount() {
        return amount;
    }
}
