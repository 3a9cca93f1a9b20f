package com.mivavel.pdd.widget.pager.bean

import android.graphics.Rect
import java.io.Serializable

/**
 * What ImageBrowseActivity shows: the picture URLs and the one to start at.
 */
class ImageBrowseInfo(val urls: ArrayList<String>, val index: Int) : Serializable {
    companion object {
        /**
         * The thumbnails' screen rects are not kept: the viewer opens without a zoom-in animation.
         */
        @JvmStatic
        fun create(urls: List<String>?, rects: List<Rect>?, index: Int) = ImageBrowseInfo(ArrayList(urls.orEmpty()), index)
    }
}
