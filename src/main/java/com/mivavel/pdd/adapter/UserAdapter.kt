/*
 * Fills item_my_team rows with team members; BaseSingleAdapter holds the data and calls bindData
 * per row. Each Holder finds its views once when built and rewrites all of them on every bind, so
 * a recycled row never keeps the previous member's values.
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
import com.mivavel.pdd.pojos.TeamUser

class UserAdapter : BaseSingleAdapter<TeamUser>() {

    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TeamUser> {
        return Holder(parent)
    }


    inner class Holder(parent: ViewGroup) : BaseViewHolder<TeamUser>(parent, R.layout.item_my_team) {
        /**
         * Runs after the BaseViewHolder constructor has inflated the layout, so the lookup finds
         * this row's views; a view of another type at this id makes the cast throw.
         */
        private val avatar: ImageView = findView(R.id.iv_avatar) as ImageView
        private val name:TextView = findView(R.id.tv_name) as TextView
        private val level:TextView = findView(R.id.tv_level) as TextView
        private val time:TextView = findView(R.id.tv_time) as TextView
        private val money:TextView = findView(R.id.tv_money) as TextView
        private val index:TextView = findView(R.id.tv_index) as TextView
        override fun bindData(t: TeamUser, position: Int, listener: OnItemClickListener<TeamUser>?) {
            // The placeholder image shows until the avatar has loaded.
            Glide.with(context)
                    .load(t.avatar)
                    .apply(RequestOptions.circleCropTransform()
                    .placeholder(R.drawable.head_portrait))
                    .into(avatar)
            name.text=t.nickName
            time.text="加入时间："+t.createTime
            // Rank is one-based: position 0 shows 1.
            index.text = (position+1).toString()
            // Grades outside 1 to 4 fall back to the same label as grade 1.
            level.text=when(t.grade){
                1 ->{"普通用户"}
                2 ->{"会员"}
                3 ->{"导师"}
                4 ->{"大咖"}
                else ->{"普通用户"}
            }
            money.text=t.consume
        }


    }

}
