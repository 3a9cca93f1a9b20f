/*
 * Drives drag-to-reorder and drag-to-delete for an image grid through ItemTouchHelper, editing
 * imgs in place and telling the adapter about each change. Long-press dragging is off, so drags
 * must be started by other code, and swiping is never enabled. onMove shifts items by adjacent
 * swaps. onChildDraw watches whether the dragged item has reached a strip at the bottom of the
 * list and removes it once the finger is lifted there. clearView and initData reset the state and,
 * if a DragListener is set, tell it when dragging ends or the item leaves the delete strip.
 */
package com.mivavel.pdd.adapter

import android.graphics.Canvas
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View

import com.mivavel.pdd.utils.DisplayUtil

import java.util.Collections

class DragCallback(private var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?, private var imgs: MutableList<String>?):ItemTouchHelper.Callback(){

    /**
     * Both stay 0, which allows no movement, unless the RecyclerView uses a GridLayoutManager.
     */
    private var dragFlags = 0
    private var swipeFlags = 0
    /**
     * Set true by getAnimationDuration once the item is released. onChildDraw reads it to tell a
     * release from a drag still in progress, and initData clears it.
     */
    private var up = false
    private var dragListener:DragListener? = null
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {

    }

    override fun getMovementFlags(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?): Int {
        val layoutManager = recyclerView?.layoutManager
        if (layoutManager is GridLayoutManager){
            dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            swipeFlags = 0
        }
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean {
        val fromPosition = viewHolder?.adapterPosition
        val targetPosition = target?.adapterPosition
        // The last item can neither move nor be a target. Returning true without swapping leaves
        // the list as it was, so with four items, position 3 stays fixed.
        if (targetPosition==imgs?.size!!-1 || fromPosition == imgs?.size!! -1) {
            //不能和最后一个position换位
            return true
        }
        // Adjacent swaps keep the other items in order. Moving 0 to 2 in [a,b,c] swaps 0 with 1
        // and then 1 with 2, giving [b,c,a].
        if (fromPosition!! < targetPosition!!) {
            for (i in fromPosition until targetPosition) {
                Collections.swap(imgs, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo targetPosition + 1) {
                Collections.swap(imgs, i, i - 1)
            }
        }
        adapter?.notifyItemMoved(fromPosition, targetPosition)
        return true
    }

    override fun clearView(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?) {
        super.clearView(recyclerView, viewHolder)
        // Rebinds every item once the drag ends.
        adapter?.notifyDataSetChanged()
        initData()
    }

    private fun initData() {
        if (dragListener!=null){
            dragListener?.deleteState(false)
            dragListener?.dragState(false)
        }
        up = false
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        dragListener ?: return

        val height = recyclerView.height

        // dY is the offset from the item's resting place, so this is true when the item's bottom
        // has moved to within 48dp of the list's bottom. For a 1000px list, an item bottom at 400
        // and 48dp as 144px, any dY of 456 or more counts.
        if (dY >= height - viewHolder.itemView.bottom - DisplayUtil.dip2Px(48f,recyclerView.context)){
            dragListener?.deleteState(true)

            // up becomes true only after release, so an item is removed only when it is dropped
            // inside the strip. The early return skips super.onChildDraw.
            if (up) {
                //在删除区域松手，移除该项
                viewHolder.itemView.visibility = View.INVISIBLE

                imgs?.removeAt(viewHolder.adapterPosition)
                adapter?.notifyItemRemoved(viewHolder.adapterPosition)
                initData()
                return
            }
        }else{
            // Only the removal branch makes an item invisible, so for such an item the drag is
            // reported as ended.
            if (View.INVISIBLE==viewHolder.itemView.visibility){
                dragListener?.dragState(false)
            }
            dragListener?.deleteState(false)
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // Only the start of a drag is reported here. Its end is reported by initData.
        if (ItemTouchHelper.ACTION_STATE_DRAG == actionState){
            dragListener?.dragState(true)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    /**
     * 松手后开始动画时标记为已松手
     */
    override fun getAnimationDuration(recyclerView: RecyclerView, animationType: Int, animateDx: Float, animateDy: Float): Long {
        up = true
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
    }

    fun setDragListener(dragListener: DragListener) {
        this.dragListener = dragListener
    }

    //事件开始结束的接口
    interface DragListener {
        fun deleteState(delete: Boolean)
        fun dragState(start: Boolean)
    }
}
