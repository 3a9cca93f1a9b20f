/*
 * Feeds a PhotoContent grid with center-cropped ImageViews that Glide fills from image URLs. The
 * URLs are copied into the adapter's own list, so later changes to the caller's list have no
 * effect. Calling update replaces the whole list and asks the grid to redraw.
 */
package com.mivavel.pdd.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.mivavel.pdd.widget.nine.adapter.BasePhotoContentAdapter

class MaterialPhotoAdapter(private val context: Context, pics:List<String>):BasePhotoContentAdapter(){
    val datas: MutableList<String> = arrayListOf()

    init {
        datas.addAll(pics)
    }

    override fun onCreateView(convertView: ImageView?, parent: ViewGroup, position: Int): ImageView {
        return convertView ?: ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    }

    override fun onBindData(position: Int, convertView: ImageView?) {
        // This expects the view created by onCreateView, because a null view throws here.
        Glide.with(context).load(datas[position]).into(convertView!!)
    }

    override fun getCount(): Int {
        return datas.size
    }

    fun update(pics:List<String>){
        datas.clear()
        datas.addAll(pics)
        notifyDataChanged()
    }
}
