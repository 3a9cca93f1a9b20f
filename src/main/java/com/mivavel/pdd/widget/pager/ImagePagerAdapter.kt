/*
 * PagerAdapter that builds a new ImageView for a page when it is instantiated and removes it when
 * destroyed; that view is also the page's key.
 */
package com.mivavel.pdd.widget.pager

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

/**
 * One page per picture URL, loaded with Glide; a tap on a page goes to onClick.
 */
class ImagePagerAdapter(private val urls: List<String?>, private val scaleType: ImageView.ScaleType,
                        private val onClick: View.OnClickListener? = null) : PagerAdapter() {

    override fun getCount() = urls.size

    override fun isViewFromObject(view: View, any: Any) = view === any

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val iv = ImageView(container.context)
        iv.scaleType = scaleType
        // With no onClick passed, null is set and a tap does nothing.
        iv.setOnClickListener(onClick)
        Glide.with(container.context).load(urls[position]).into(iv)
        container.addView(iv)
        return iv
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        // Removes the same view instantiateItem added and returned.
        container.removeView(any as View)
    }
}
