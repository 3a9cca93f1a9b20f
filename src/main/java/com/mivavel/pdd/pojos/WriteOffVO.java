package com.mivavel.pdd.pojos;

/**
 * A write-off code: check id, code text and its timeout in seconds.
 */
public class WriteOffVO {
    private String checkid;
    private String keyword;
    private long timeout;

    public String getCheckid() {
        return checkid;
    }

    public String getKeyword() {
        return keyword;
    }

    public long getTimeout() {
        return timeout;
    }
}
