package com.mivavel.pdd.pojos;

import java.util.List;

/**
 * Home data; only the store categories are read.
 */
public class HomeVO {
    private List<StoresCate> storesCate;

    public List<StoresCate> getStoresCate() {
        return storesCate;
    }
}
