/*
 * Supplies the picker library's top bar from view_custom_top_bar: the view is inflated once per
 * instance, and the cancel and confirm buttons are looked up in it on each call.
 */
package com.mivavel.pdd.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mivavel.pdd.R;

import org.jaaksi.pickerview.topbar.ITopBar;

/**
 * The pickers' top bar: cancel on the left, confirm on the right.
 */
public class CustomTopBar implements ITopBar {
    private final View view;

    public CustomTopBar(LinearLayout parent) {
        // Inflated against parent for its layout params but not attached to it.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_custom_top_bar, parent, false);
    }

    @Override
    public View getTopBarView() {
        return view;
    }

    @Override
    public View getBtnCancel() {
        return view.findViewById(R.id.tv_cancel);
    }

    @Override
    public View getBtnConfirm() {
        return view.findViewById(R.id.tv_confirm);
    }
}
