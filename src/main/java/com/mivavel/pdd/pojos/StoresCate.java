/*
 * Store category that also acts as a picker option: the picker shows catename and gets the id,
 * turned into a string, as the option's value.
 */
package com.mivavel.pdd.pojos;

import java.util.List;
import org.jaaksi.pickerview.dataset.OptionDataSet;

/**
 * A store category: id, name and icon.
 */
public class StoresCate implements OptionDataSet {
    private int id;
    private String catename;
    private String cateicon;

    public int getId() {
        return id;
    }

    public String getCatename() {
        return catename;
    }

    public String getCateicon() {
        return cateicon;
    }

    @Override
    public CharSequence getCharSequence() {
        return catename;
    }

    @Override
    public String getValue() {
        return String.valueOf(id);
    }

    @Override
    public List<? extends OptionDataSet> getSubs() {
        // Returns null: a category carries no sub-options, so it is a single-level picker entry.
        return null;
    }
}
