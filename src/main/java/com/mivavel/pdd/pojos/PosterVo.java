package com.mivavel.pdd.pojos;

/**
 * A poster: id (for the rendered poster) and cover image.
 */
public class PosterVo {
    private long id;
    private String cover;

    public long getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }
}
