package com.mivavel.pdd.pojos;

/**
 * Answer of the app login: the session token.
 */
public class LoginVO {
    private String token;

    public String getToken() {
        return token;
    }
}
