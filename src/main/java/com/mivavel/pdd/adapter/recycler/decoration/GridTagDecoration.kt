package com.mivavel.pdd.adapter.recycler.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even gaps of spacePx between the columns and rows of a grid with spanCount columns.
 */
class GridTagDecoration(private val spacePx: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        outRect.left = column * spacePx / spanCount
        outRect.right = spacePx - (column + 1) * spacePx / spanCount
        if (position >= spanCount) outRect.top = spacePx
    }
}
