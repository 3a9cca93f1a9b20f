/*
 * Serves as a tree node for the pickerview library's cascading option picker. Each node gives
 * OptionDataSet its value, its display text and its child nodes, which are LocalCityVO again and
 * can nest to any depth.
 */
package com.mivavel.pdd.pojos;

import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

/**
 * 和商圈的城市信息帅选需要
 */
public class LocalCityVO implements OptionDataSet {
    private String value;
    private String label;
    private List<LocalCityVO> children;

    /**
     * Returns the children list itself, so a leaf whose children were never set yields null rather
     * than an empty list.
     */
    @Override
    public List<? extends OptionDataSet> getSubs() {
        return children;
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<LocalCityVO> getChildren() {
        return children;
    }

    public void setChildren(List<LocalCityVO> children) {
        this.children = children;
    }

    @Override
    public String toString() {
        return "LocalCityVO{" +
                "value='" + value + '\'' +
                ", label='" + label + '\'' +
                ", children=" + children +
                '}';
    }

    /**
     * The displayed text comes from label, while getValue returns value, and the two are set
     * independently.
     */
    @Override
    public CharSequence getCharSequence() {
        return label;
    }
}
