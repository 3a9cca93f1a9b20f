package com.mivavel.pdd.net;

import com.google.gson.JsonElement;

/**
 * Envelope of every server answer: code 0 is success, msg the server's message, data the payload
 * and extend the extra object (its "member" holds the user info).
 */
public class BaseModel<T> {
    private int code;
    private String msg;
    private T data;
    private JsonElement extend;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public JsonElement getExtend() {
        return extend;
    }
}
