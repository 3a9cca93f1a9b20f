package com.mivavel.pdd.pojos;

/**
 * One capital-flow row: time, remark and amount as text.
 */
public class CapitalFlow {
    private String createTime;
    private String remark;
    private String amount;

    public String getCreateTime() {
        return createTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getAmount() {
        return amount;
    }
}
