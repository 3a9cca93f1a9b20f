package com.mivavel.pdd.adapter.recycler.adapter;

/**
 * Row tap callback of BaseSingleAdapter; some adapters pass a negative action code as position.
 */
public interface OnItemClickListener<T> {
    void click(T t, int position);
}
