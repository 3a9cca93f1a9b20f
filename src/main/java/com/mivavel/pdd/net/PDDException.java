/*
 * Checked exception carrying a message and an integer code, which getCode returns widened to long.
 */
package com.mivavel.pdd.net;

public class PDDException extends Exception {
    private int code;

    public PDDException(String message, int code) {
        super(message);
        this.code = code;
    }

    public long getCode() {
        return code;
    }
}
