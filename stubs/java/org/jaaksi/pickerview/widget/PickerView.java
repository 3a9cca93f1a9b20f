// Stand-in for jaaksi pickerview's PickerView: a small working replacement written from this app's calls.
package org.jaaksi.pickerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * One wheel of a picker: a NumberPicker styled from the static defaults. A NumberPicker always
 * shows three rows, so sDefaultVisibleItemCount has no effect; BasePicker makes it three rows high.
 */
public class PickerView extends NumberPicker {
    public static int sDefaultVisibleItemCount = 3;
    /** Row height in dp. */
    public static int sDefaultItemSize = 50;
    public static boolean sDefaultIsCirculation = false;
    /** Text sizes in sp. */
    public static int sOutTextSize = 16;
    public static int sCenterTextSize = 18;
    public static int sCenterColor = Color.BLACK;
    public static int sOutColor = Color.GRAY;

    private final DefaultCenterDecoration decoration = new DefaultCenterDecoration();
    private OnValueChangeListener listener;

    public PickerView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(sOutColor);
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sOutTextSize,
                    getResources().getDisplayMetrics()));
            setSelectionDividerHeight(0);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(sCenterColor);
                ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, sCenterTextSize);
            }
        }
    }

    /** Shows these rows (one blank row when there are none) and selects one without notifying. */
    public void setItems(String[] labels, int selected) {
        String[] shown = labels.length == 0 ? new String[]{""} : labels;
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(shown.length - 1);
        setDisplayedValues(shown);
        setWrapSelectorWheel(sDefaultIsCirculation);
        super.setValue(Math.max(0, Math.min(selected, shown.length - 1)));
    }

    @Override
    public void setOnValueChangedListener(OnValueChangeListener l) {
        listener = l;
        super.setOnValueChangedListener(l);
    }

    /** A selection made in code is reported like one made by scrolling. */
    @Override
    public void setValue(int value) {
        int old = getValue();
        super.setValue(value);
        if (listener != null && old != getValue()) listener.onValueChange(this, old, getValue());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int row = getHeight() / 3;
        decoration.draw(canvas, 0, row, getWidth(), 2 * row);
    }
}
