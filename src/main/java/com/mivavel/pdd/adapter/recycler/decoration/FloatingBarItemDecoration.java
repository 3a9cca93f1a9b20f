/*
 * Section bars are drawn in two passes. getItemOffsets leaves a bar-high gap above each mapped
 * row, and onDraw paints a bar into that gap. onDrawOver then paints the current section's bar at
 * the top, above the rows. The map of adapter positions to titles is read on every pass.
 */
package com.mivavel.pdd.adapter.recycler.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.Map;

/**
 * Draws a title bar above each adapter position of the map (position -> title, e.g. a city
 * initial) and keeps the current section's bar floating at the top of the list; the next bar
 * pushes it up.
 */
public class FloatingBarItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 30dp and 15dp are converted to pixels once, using the display metrics of the context given
     * to the constructor.
     */
    private final int barHeight;
    private final int textLeft;
    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<Integer, String> list;

    public FloatingBarItemDecoration(Context context, Map<Integer, String> list) {
        this.list = list;
        barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        textLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        barPaint.setColor(Color.parseColor("#F2F2F2"));
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    /**
     * This only swaps the map; new bars appear once RecyclerView lays out and draws again.
     */
    public void setList(Map<Integer, String> list) {
        this.list = list;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (list.containsKey(parent.getChildAdapterPosition(view))) outRect.top = barHeight;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Each visible child whose adapter position is a key gets its bar in the gap reserved
        // above it, from child top minus barHeight down to child top.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            String title = list.get(parent.getChildAdapterPosition(child));
            if (title != null) drawBar(c, parent, child.getTop() - barHeight, title);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The cast requires a LinearLayoutManager. With no visible rows, the position is -1, so no
        // key qualifies and the method returns.
        int first = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        // The section of the first visible row: the title at the nearest mapped position above it.
        int section = -1;
        for (int key : list.keySet()) {
            if (key <= first && key > section) section = key;
        }
        if (section < 0) return;
        int top = 0;
        RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(first);
        // The next row opens a new section, so its bar follows the first row's bottom. For
        // example, with barHeight 90 and that bottom at 40, top becomes -50. The floating bar then
        // spans -50 to 40 and meets the next bar, which starts at 40, pushing this one up.
        if (list.containsKey(first + 1) && holder != null && holder.itemView.getBottom() < barHeight) {
            top = holder.itemView.getBottom() - barHeight;
        }
        drawBar(c, parent, top, list.get(section));
    }

    private void drawBar(Canvas c, RecyclerView parent, int top, String title) {
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + barHeight, barPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The baseline centres the text in the bar. For example, with barHeight 90, ascent -30 and
        // descent 8, the offset is (90 + 30 - 8) / 2 = 56, so the glyphs span 26 to 64 around the
        // middle at 45.
        c.drawText(title, parent.getPaddingLeft() + textLeft, top + (barHeight - fm.ascent - fm.descent) / 2, textPaint);
    }
}
