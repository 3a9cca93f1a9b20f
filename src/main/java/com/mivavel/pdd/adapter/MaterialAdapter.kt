/*
 * Binds MaterialVO items to rows of the item_material layout, each showing an avatar loaded with
 * Glide, a title, a text body, a photo grid and three buttons. Every bind builds a new
 * MaterialPhotoAdapter for the grid and keeps it in a holder field. When a grid photo is tapped,
 * ImageBrowseActivity opens with that adapter's URL list, the grid's on-screen rects and the
 * tapped index. Button taps reach the listener passed to bindData, with a negative action code
 * where the position would go.
 */
package com.mivavel.pdd.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.recycler.adapter.BaseSingleAdapter
import com.mivavel.pdd.adapter.recycler.adapter.BaseViewHolder
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.pojos.MaterialVO
import com.mivavel.pdd.widget.nine.PhotoContent
import com.mivavel.pdd.widget.pager.ImageBrowseActivity
import com.mivavel.pdd.widget.pager.bean.ImageBrowseInfo

class MaterialAdapter: BaseSingleAdapter<MaterialVO>() {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MaterialVO> {
        return Holder(parent)
    }

    /**
     * The holder registers itself as the grid's click listener once, when it is built. The
     * registration outlives reuse, while the pictures it reads are swapped on each bind.
     */
    inner class Holder(parent: ViewGroup):BaseViewHolder<MaterialVO>(parent, R.layout.item_material), PhotoContent.OnItemClickListener{
        private val ivAvatar = findView(R.id.iv_material_avatar) as ImageView
        private val tvNikc = findView(R.id.tv_nick) as TextView
        private val tvContent = findView(R.id.tv_content) as TextView
        private val photo = findView(R.id.photo_view) as PhotoContent
        private val btnPic = findView(R.id.btn_pic) as Button
        private val btnPoster = findView(R.id.btn_poster) as Button
        private val btnText = findView(R.id.btn_text) as Button
        private var photoAdapter:MaterialPhotoAdapter? = null

        init {
            photo.setOnItemClickListener(this)
        }

        override fun bindData(t: MaterialVO, position: Int, listener: OnItemClickListener<MaterialVO>?) {
            println(t.toString())
            println(t.info.title)
            tvNikc.text = t.info.title
            println(t.info.headimgurl)
            Glide.with(context).load(t.info.headimgurl).apply(RequestOptions().centerCrop()).into(ivAvatar)
            tvContent.text = t.info.info
            // A fresh adapter per bind means a recycled holder never shows the previous item's
            // pictures, and onItemClick reads this same instance, so a tap browses the list now on
            // screen.
            photoAdapter = MaterialPhotoAdapter(context, t.info.plist)
            photo.setAdapter(photoAdapter)
            // action codes: -1 picture button, -2 poster button, -3 text button
            btnPic.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // These codes share their values with ACTION_USE, ACTION_BACK and
                    // ACTION_COMMENT in OrderAdapter.kt, so a listener must know which adapter it
                    // is serving.
                    listener?.click(t, -1)
                }
            })
            btnPoster.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    listener?.click(t, -2)
                }
            })
            btnText.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    listener?.click(t, -3)
                }
            })
        }

        override fun onItemClick(view: ImageView?, position: Int) {
            val browseInfo = ImageBrowseInfo.create(photoAdapter?.datas, photo.contentViewsDrawableRects, position)
            // The holder's context must be an Activity, because this cast throws otherwise.
            ImageBrowseActivity.startToPhotoBrowseActivity(context as Activity, browseInfo)
        }
    }
}
