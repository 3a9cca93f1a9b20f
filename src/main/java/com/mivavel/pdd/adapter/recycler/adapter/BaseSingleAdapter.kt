/*
 * Keeps one list of items for a RecyclerView and passes each item, its position and the click
 * listener to the holder that createHolder builds. The list stays null until refresh or add; the
 * item count is 0 then, so the !! lookups in view type and bind only run once data exists. Every
 * change calls notifyDataSetChanged, redrawing all rows.
 */
package com.mivavel.pdd.adapter.recycler.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

abstract class BaseSingleAdapter<T>: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener:OnItemClickListener<T>?= null

    var datas :MutableList<T>? = null
        private set


    open fun getItemType(t:T):Int = 0

    override fun getItemViewType(position: Int): Int {
        return getItemType(datas!![position])
    }

    abstract fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun refresh(ts: List<T>) {
        // An ArrayList is kept as is, not copied, so later add calls change the caller's list
        // too; any other list, which may be read-only, is copied so that add works.
        datas = ts as? ArrayList<T> ?: ArrayList(ts)
        notifyDataSetChanged()
    }

    fun add(t: T) {
        if (datas == null) datas = ArrayList()
        datas!!.add(t)
        notifyDataSetChanged()
    }

    fun add(ts: List<T>) {
        if (datas == null) datas = ArrayList()
        datas!!.addAll(ts)
        notifyDataSetChanged()
    }

    /**
     * Throws if position is negative or greater than the current size.
     */
    fun add(position: Int, t: T) {
        if (datas == null) datas = ArrayList()
        datas!!.add(position, t)
        notifyDataSetChanged()
    }

    /**
     * Empties the list object in place, so an ArrayList passed to refresh is emptied too.
     */
    fun clear(){
        datas?.clear()
        notifyDataSetChanged()
    }

    /**
     * Rows already bound keep the listener they were bound with.
     */
    fun setOnItemClickListener(listener: OnItemClickListener<T>){
        this.listener = listener
    }

    override fun getItemCount(): Int = datas?.size?:0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseViewHolder<T>).bindData(datas!![position],position, listener)
    }
}
