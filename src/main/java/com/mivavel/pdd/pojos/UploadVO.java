package com.mivavel.pdd.pojos;

/**
 * An uploaded file: its path on the server.
 */
public class UploadVO {
    private String path;

    public String getPath() {
        return path;
    }
}
