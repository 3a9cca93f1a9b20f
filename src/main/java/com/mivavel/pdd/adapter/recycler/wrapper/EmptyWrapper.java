/*
 * Wraps an inner adapter and reports a single item of its own view type while the inner adapter is
 * empty and an empty view is configured. Otherwise it passes counts, types, creation and binding
 * straight through. The empty row is a full-size FrameLayout, and the chosen empty view is moved
 * into it on each bind.
 */
package com.mivavel.pdd.adapter.recycler.wrapper;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows one empty view in place of the inner adapter's rows while it has none. The view set with
 * setEmptyView(View) wins over the layout; with neither, an empty list shows nothing.
 */
public class EmptyWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The inner adapter must not use this view type, or its rows would be built as empty boxes.
     */
    private static final int TYPE_EMPTY = Integer.MAX_VALUE - 1;
    private final RecyclerView.Adapter inner;
    private View emptyView;
    private int emptyLayout;
    private View layoutView;

    public EmptyWrapper(RecyclerView.Adapter adapter) {
        inner = adapter;
        // Only full onChanged notifications from the inner adapter are relayed, as a full refresh
        // of this wrapper.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setEmptyView(View view) {
        emptyView = view;
    }

    public void setEmptyView(@LayoutRes int layoutId) {
        emptyLayout = layoutId;
        // Dropping the cached inflation makes the next empty bind inflate the new layout id.
        layoutView = null;
    }

    public View getEmptyView() {
        return emptyView;
    }

    private boolean showEmpty() {
        // With no view and a layout id of 0, an empty inner adapter yields 0 items here.
        return (emptyView != null || emptyLayout != 0) && inner.getItemCount() == 0;
    }

    @Override
    public int getItemCount() {
        return showEmpty() ? 1 : inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return showEmpty() ? TYPE_EMPTY : inner.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            FrameLayout box = new FrameLayout(parent.getContext());
            // MATCH_PARENT on both sides lets the empty view fill the list area.
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(box) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!showEmpty()) {
            inner.onBindViewHolder(holder, position);
            return;
        }
        // The box holder may be reused, so it always takes the empty view current now.
        FrameLayout box = (FrameLayout) holder.itemView;
        if (emptyView == null && layoutView == null) {
            // The layout is inflated lazily, once per layout id, with attachToRoot false so it can
            // be added below.
            layoutView = LayoutInflater.from(box.getContext()).inflate(emptyLayout, box, false);
        }
        View view = emptyView != null ? emptyView : layoutView;
        // A View can have only one parent. When a recycled or new box is bound, the view is first
        // detached from its old box, because addView would otherwise throw.
        if (view.getParent() != box) {
            box.removeAllViews();
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            box.addView(view);
        }
    }
}
