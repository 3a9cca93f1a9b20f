package com.mivavel.pdd.adapter.recycler.listener

import android.support.v7.widget.RecyclerView

/**
 * Calls onBottom when a downward scroll reaches the end of the list.
 */
abstract class RecyclerViewBottomListener : RecyclerView.OnScrollListener() {

    abstract fun onBottom()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0 && !recyclerView.canScrollVertically(1)) onBottom()
    }
}
