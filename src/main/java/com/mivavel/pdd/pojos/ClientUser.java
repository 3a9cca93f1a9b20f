/*
 * Three text fields with getters only and no setters; each reads null until filled.
 */
package com.mivavel.pdd.pojos;

/**
 * One client the user recommended.
 */
public class ClientUser {
    private String avatar;
    private String nickName;
    private String createTime;

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
