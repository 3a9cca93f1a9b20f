/*
 * Backs an AutoCompleteTextView with a fixed list. Filtering picks items from the untouched full
 * list and replaces the adapter's displayed copy with the result, so clearing the display never
 * loses items.
 */
package com.mivavel.pdd.base

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter

/**
 * ArrayAdapter for an AutoCompleteTextView whose dropdown keeps the items whose text contains
 * the typed text, ignoring case.
 */
open class FilterAdapter<T>(context: Context, resource: Int, private val all: List<T>) :
        ArrayAdapter<T>(context, resource, ArrayList(all)) {

    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // An empty or null constraint restores the full list. Otherwise each item matches by
            // its toString() text, ignoring case.
            val found = if (constraint.isNullOrEmpty()) all else all.filter { it.toString().contains(constraint, true) }
            return FilterResults().apply {
                values = found
                count = found.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // Notifications are turned off so that clear and addAll do not each refresh. The
            // single notifyDataSetChanged then shows the new result once.
            setNotifyOnChange(false)
            clear()
            addAll(results.values as List<T>)
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter = filter
}
