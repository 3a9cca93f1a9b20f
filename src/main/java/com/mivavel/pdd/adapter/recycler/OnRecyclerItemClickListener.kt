/*
 * Turns touches on a RecyclerView into item tap and long-press callbacks. Each event goes to a
 * gesture detector, whose listener finds the row under the touch point and passes its ViewHolder
 * to onItemClick or onItemLongClick, which subclasses implement. Touches are never intercepted, so
 * scrolling and the rows' own handlers keep working.
 */
package com.mivavel.pdd.adapter.recycler

import android.support.v4.view.GestureDetectorCompat
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent

abstract class OnRecyclerItemClickListener(private val recyclerView: RecyclerView) : RecyclerView.OnItemTouchListener {
    /**
     * Row lookups use the constructor's recyclerView, so the listener must be attached to that
     * same view.
     */
    private val mGestureDetector: GestureDetectorCompat = GestureDetectorCompat(recyclerView.context, ItemTouchHelperGestureListener())

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        mGestureDetector.onTouchEvent(e)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        mGestureDetector.onTouchEvent(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    abstract fun onItemClick(vh: RecyclerView.ViewHolder)

    abstract fun onItemLongClick(vh: RecyclerView.ViewHolder)

    private inner class ItemTouchHelperGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            // A tap on empty space past the rows finds no child and calls nothing.
            if (child != null) {
                val vh = recyclerView.getChildViewHolder(child)
                this@OnRecyclerItemClickListener.onItemClick(vh)
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null) {
                val vh = recyclerView.getChildViewHolder(child)
                this@OnRecyclerItemClickListener.onItemLongClick(vh)
            }
        }
    }
}
