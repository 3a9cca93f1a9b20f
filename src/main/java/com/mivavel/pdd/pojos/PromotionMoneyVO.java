/*
 * Read-only row for a promotion-money list: who earned it (avatar, nickname), the member grade,
 * and the amount and creation time, both kept as the strings received.
 */
package com.mivavel.pdd.pojos;

/**
 * One promotion-money row; vipGrade 1-4 names the member level.
 */
public class PromotionMoneyVO {
    private String avatar;
    private String nickname;
    private String amount;
    private String createTime;
    private int vipGrade;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getVipGrade() {
        return vipGrade;
    }
}
