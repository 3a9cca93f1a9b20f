package com.mivavel.pdd.pojos;

/**
 * One value of a goods attribute, shown as a tag in ViewGoodsSpec.
 */
public class AttrValue {
    private String name;

    public String getName() {
        return name;
    }
}
