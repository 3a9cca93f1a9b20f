/*
 * Binds a list of ClientUser records into item_client rows. BaseSingleAdapter asks createHolder
 * for a Holder, which looks up its four views once when it is built. bindData then fills those
 * views for each position.
 */
package com.mivavel.pdd.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.recycler.adapter.BaseSingleAdapter
import com.mivavel.pdd.adapter.recycler.adapter.BaseViewHolder
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.pojos.ClientUser

/**
 * 客户
 */
class ClientAdapter:BaseSingleAdapter<ClientUser>() {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ClientUser> {
        return Holder(parent)
    }

    /**
     * The casts in init throw ClassCastException if these layout ids point at views of other
     * types.
     */
    inner class Holder(parent: ViewGroup):BaseViewHolder<ClientUser>(parent,R.layout.item_client){
        private val avatar:ImageView
        private val name:TextView
        private val time:TextView
        private val index:TextView
        init {
            avatar = findView(R.id.iv_avatar) as ImageView
            name = findView(R.id.tv_name) as TextView
            time = findView(R.id.tv_time) as TextView
            index = findView(R.id.tv_index) as TextView
        }

        override fun bindData(t: ClientUser, position: Int, listener: OnItemClickListener<ClientUser>?) {
            // Glide loads the avatar crop-circled and shows head_portrait until the image arrives.
            Glide.with(context).load(t.avatar)
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.head_portrait)).into(avatar)
            name.text = t.nickName
            time.text = "加入时间："+t.createTime
            // Rows are numbered from one, so position 0 shows 1 and position 4 shows 5.
            index.text = (position+1).toString()
        }

    }
}
