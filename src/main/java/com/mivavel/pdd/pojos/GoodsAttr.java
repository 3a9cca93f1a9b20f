package com.mivavel.pdd.pojos;

import java.util.List;

/**
 * A goods attribute (label and key) with its values; ViewGoodsSpec tags its row with the key.
 */
public class GoodsAttr {
    private String lebel;
    private String key;
    private List<AttrValue> values;

    public String getLebel() {
        return lebel;
    }

    public String getKey() {
        return key;
    }

    public List<AttrValue> getValues() {
        return values;
    }
}
