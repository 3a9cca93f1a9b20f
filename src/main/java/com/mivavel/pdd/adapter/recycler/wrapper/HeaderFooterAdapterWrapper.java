/*
 * Prepends header views to an inner adapter's rows. Positions below the header count are headers,
 * and later positions are shifted down by that count before going to the inner adapter. Only
 * headers are kept. A grid gives each header the full span count.
 */
package com.mivavel.pdd.adapter.recycler.wrapper;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts header views before the rows of an inner adapter; inner notifications are passed on, and
 * headers span the whole row of a grid.
 */
public class HeaderFooterAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header i uses view type 100000 + i, so inner view types in that range would be mistaken for
     * headers.
     */
    private static final int TYPE_HEADER = 100000;
    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<>();

    public HeaderFooterAdapterWrapper(RecyclerView.Adapter adapter) {
        inner = adapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A view without params gets full width and its own height.
     */
    public void addHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headers.add(view);
        // Adding a header shifts every inner position, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public int getHeadersCount() {
        return headers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers, position 5 maps to inner position 3 for its view type.
        return position < headers.size() ? TYPE_HEADER + position : inner.getItemViewType(position - headers.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
            // The holder wraps the header view itself. Giving each header its own type keeps that
            // view in a single holder, because one view cannot belong to two.
            return new RecyclerView.ViewHolder(headers.get(viewType - TYPE_HEADER)) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Headers are never bound; they keep whatever content their views already show.
        if (position >= headers.size()) inner.onBindViewHolder(holder, position - headers.size());
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        inner.onAttachedToRecyclerView(recyclerView);
        // This replaces any span lookup already set. With 3 spans, each header takes 3 and every
        // inner row takes 1, so inner items of any width are counted as one span.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position < headers.size() ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
