package com.mivavel.pdd.pojos;

import java.util.List;
import org.jaaksi.pickerview.dataset.OptionDataSet;

/**
 * A region of the province/city/district tree; child is filled from the entries keyed by this id.
 */
public class CityStruct implements OptionDataSet {
    private int id;
    private String name;
    private List<CityStruct> child;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CityStruct> getChild() {
        return child;
    }

    public void setChild(List<CityStruct> child) {
        this.child = child;
    }

    @Override
    public CharSequence getCharSequence() {
        return name;
    }

    @Override
    public String getValue() {
        return String.valueOf(id);
    }

    @Override
    public List<? extends OptionDataSet> getSubs() {
        return child;
    }
}
