/*
 * Read-only row for an order-income list: who earned it (avatar, nickname), the genre level, and
 * the amount and update time, both kept as the strings received.
 */
package com.mivavel.pdd.pojos;

/**
 * One order-income row; genre 1 direct sale, 2 and 3 management levels.
 */
public class OrderIncomeVO {
    private String avatar;
    private String nickname;
    private int genre;
    private String amount;
    private String updatedTime;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGenre() {
        return genre;
    }

    public String getAmount() {
        return amount;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }
}
