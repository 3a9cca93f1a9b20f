/*
 * Inflates a row layout for a RecyclerView holder and gives subclasses a view lookup and the row's
 * context, leaving bindData to fill the views.
 */
package com.mivavel.pdd.adapter.recycler.adapter

import android.content.Context
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * The row is inflated with attachToRoot false, because RecyclerView adds it to the parent itself.
 */
abstract class BaseViewHolder<T>(parent: ViewGroup,@LayoutRes layoutRes: Int):
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)) {

    abstract fun bindData(t:T,position: Int,listener: OnItemClickListener<T>?)

    val context: Context get() = itemView.context

    fun findView(@IdRes resId: Int): View = itemView.findViewById(resId)

}
