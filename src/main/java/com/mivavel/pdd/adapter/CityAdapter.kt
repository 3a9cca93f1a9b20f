/*
 * Binds CityData items into a RecyclerView by writing each city's name into its row and reporting
 * taps to the adapter's listener. Subclasses choose another row layout through the constructor.
 */
package com.mivavel.pdd.adapter

import android.view.ViewGroup
import android.widget.TextView

import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.recycler.adapter.BaseSingleAdapter
import com.mivavel.pdd.adapter.recycler.adapter.BaseViewHolder
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.pojos.CityData

/**
 * One row per city name; the initials' bars are drawn by FloatingBarItemDecoration. layout is the
 * row, a TextView.
 */
open class CityAdapter(private val layout: Int = R.layout.item_city) : BaseSingleAdapter<CityData>() {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CityData> {
        return Holder(parent)
    }

    inner class Holder(parent: ViewGroup) : BaseViewHolder<CityData>(parent, layout) {
        /**
         * The cast means the layout's root view must itself be a TextView, or binding throws
         * ClassCastException.
         */
        override fun bindData(t: CityData, position: Int, listener: OnItemClickListener<CityData>?) {
            (itemView as TextView).text = t.name
            // The position is the one captured at bind time, and a null listener makes the tap do
            // nothing.
            itemView.setOnClickListener { listener?.click(t, position) }
        }
    }
}
