package com.mivavel.pdd.widget.nine.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivavel.pdd.widget.nine.PhotoContent;

/**
 * Supplies PhotoContent's image cells: onCreateView gets the cell the grid already has at that
 * position (or null) to reuse, onBindData fills it.
 */
public abstract class BasePhotoContentAdapter {
    private PhotoContent photoContent;

    public abstract ImageView onCreateView(ImageView convertView, ViewGroup parent, int position);

    public abstract void onBindData(int position, ImageView convertView);

    public abstract int getCount();

    public void setPhotoContent(PhotoContent photoContent) {
        this.photoContent = photoContent;
    }

    /**
     * Rebuilds the grid this adapter is set on.
     */
    public void notifyDataChanged() {
        if (photoContent != null) photoContent.refresh();
    }
}
