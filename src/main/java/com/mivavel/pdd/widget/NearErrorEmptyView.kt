package com.mivavel.pdd.widget

import android.content.Context

/**
 * The Nearby tab's city-not-open view, the same as the Snatch tab's.
 */
class NearErrorEmptyView(context: Context?) : HomeErrorEmptyView(context)
