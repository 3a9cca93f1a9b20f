/*
 * ViewGroup that lays its children out as a three-column grid of equal squares with a 4dp gap,
 * keeping one child per adapter item up to nine. setAdapter links both ways so the adapter's
 * notifyDataChanged can call refresh, which trims, reuses or replaces child ImageViews before
 * binding them. onMeasure and onLayout share cellSize, so sizes and positions agree.
 */
package com.mivavel.pdd.widget.nine;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivavel.pdd.widget.nine.adapter.BasePhotoContentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of up to nine square photos, three to a row, filled by a BasePhotoContentAdapter.
 */
public class PhotoContent extends ViewGroup {
    private static final int COLUMNS = 3;
    private static final int MAX = 9;
    private final int gap;
    private BasePhotoContentAdapter adapter;
    private OnItemClickListener listener;

    public PhotoContent(Context context) {
        this(context, null);
    }

    public PhotoContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp in pixels for the current density, used between columns and between rows.
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    public void setAdapter(BasePhotoContentAdapter adapter) {
        this.adapter = adapter;
        adapter.setPhotoContent(this);
        refresh();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Creates or reuses one cell per photo and binds it.
     */
    public void refresh() {
        // Items past nine are not shown; children left from an earlier, longer list are removed
        // from the end first.
        int count = Math.min(adapter.getCount(), MAX);
        while (getChildCount() > count) removeViewAt(getChildCount() - 1);
        for (int i = 0; i < count; i++) {
            ImageView old = (ImageView) getChildAt(i);
            ImageView cell = adapter.onCreateView(old, this, i);
            // The adapter may hand back the old cell to reuse it or return a new one, which takes
            // the old cell's place at index i.
            if (cell != old) {
                if (old != null) removeViewAt(i);
                addView(cell, i);
            }
            final int position = i;
            // The listener is read at click time, so one set after refresh still gets clicks; each
            // cell keeps its own position.
            cell.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick((ImageView) v, position);
            });
            adapter.onBindData(i, cell);
        }
        requestLayout();
    }

    /**
     * Where each photo cell is on screen, in cell order.
     */
    public List<Rect> getContentViewsDrawableRects() {
        List<Rect> rects = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            Rect rect = new Rect();
            getChildAt(i).getGlobalVisibleRect(rect);
            rects.add(rect);
        }
        return rects;
    }

    private int cellSize(int width) {
        // Width left after padding and two gaps, split three ways: width 330, no padding and gap
        // 12 give (330 - 24) / 3 = 102; never below 0.
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(spec, spec);
        // Rows round up, so 4 children give 2 rows; with no children the height is 0, padding
        // included.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // Column is i % 3 and row i / 3, so index 4 sits in the middle of the second row.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + gap);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + gap);
            View child = getChildAt(i);
            child.layout(left, top, left + cell, top + cell);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ImageView view, int position);
    }
}
