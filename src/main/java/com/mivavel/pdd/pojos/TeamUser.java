/*
 * Read-only team-member row: avatar, nickname, joining time, grade and the consume amount, which
 * is kept as the string received.
 */
package com.mivavel.pdd.pojos;

/**
 * One team member; grade 1-4.
 */
public class TeamUser {
    private String avatar;
    private String nickName;
    private String createTime;
    private int grade;
    private String consume;

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getGrade() {
        return grade;
    }

    public String getConsume() {
        return consume;
    }
}
