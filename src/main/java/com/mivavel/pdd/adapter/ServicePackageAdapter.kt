/*
 * Lists service packages, each with a cover image, title, HTML description, site tag and a get
 * button. The Holder reports two kinds of click through the same listener: the button passes -1,
 * and a tap on the whole row passes that row's position.
 */
package com.mivavel.pdd.adapter

import android.text.Html
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.recycler.adapter.BaseSingleAdapter
import com.mivavel.pdd.adapter.recycler.adapter.BaseViewHolder
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.pojos.ServicePackage

class ServicePackageAdapter : BaseSingleAdapter<ServicePackage>() {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ServicePackage> {
        return Holder(parent)
    }

    inner class Holder(parent: ViewGroup) : BaseViewHolder<ServicePackage>(parent, R.layout.item_service) {
        private val avatar = findView(R.id.iv_cover) as ImageView
        private val title = findView(R.id.tv_title) as TextView
        private val content = findView(R.id.tv_content) as TextView
        private val tag = findView(R.id.tv_tag) as TextView
        private val get = findView(R.id.btn_get) as Button

        override fun bindData(t: ServicePackage, position: Int, listener: OnItemClickListener<ServicePackage>?) {
            Glide.with(context).load(t.cover).into(avatar)
            title.text = t.packname
            // desc is parsed as HTML so its markup shows as styled text.
            content.text = Html.fromHtml(t.desc)
            // The generic site name gets a longer tag, and any other site name is shown as it is.
            tag.text = if (t.sitename == "通用") {
                "通用大礼包"
            } else {
                t.sitename
            }

            // -1 is never a row position, so the listener can tell a button press from a row tap.
            get.setOnClickListener { listener?.click(t, -1) }

            // The lambda keeps the position given at this bind until a later bind replaces the
            // listener.
            itemView.setOnClickListener { listener?.click(t, position) }
        }
    }
}
