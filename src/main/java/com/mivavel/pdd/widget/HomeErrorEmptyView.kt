package com.mivavel.pdd.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.mivavel.pdd.R

/**
 * Empty view of the goods list when the current city is not open (server code 11).
 */
open class HomeErrorEmptyView(context: Context?) : FrameLayout(context) {
    init {
        View.inflate(context, R.layout.view_home_error_empty, this)
    }
}
