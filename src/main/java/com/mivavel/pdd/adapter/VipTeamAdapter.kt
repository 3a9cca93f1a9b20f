/*
 * Fills item_vip_team rows with team members the way UserAdapter does, but binds only avatar,
 * name, join time and grade label, with no rank or consumption. Each Holder finds its views once
 * and rewrites them on every bind, so recycled rows show the new member.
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

class VipTeamAdapter : BaseSingleAdapter<TeamUser>() {

    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TeamUser> {
        return Holder(parent)
    }


    inner class Holder(parent: ViewGroup) : BaseViewHolder<TeamUser>(parent, R.layout.item_vip_team) {
        /**
         * Found after the base constructor has inflated the layout.
         */
        private val avatar: ImageView = findView(R.id.iv_avatar) as ImageView
        private val name:TextView = findView(R.id.tv_name) as TextView
        private val level:TextView = findView(R.id.tv_level) as TextView
        private val time:TextView = findView(R.id.tv_time) as TextView
        override fun bindData(t: TeamUser, position: Int, listener: OnItemClickListener<TeamUser>?) {
            Glide.with(context)
                    .load(t.avatar)
                    .apply(RequestOptions.circleCropTransform()
                    .placeholder(R.drawable.head_portrait))
                    .into(avatar)
            name.text=t.nickName
            time.text="加入时间："+t.createTime
            // Any grade other than 2, 3 or 4 shows the grade 1 label.
            level.text=when(t.grade){
                1 ->{"普通用户"}
                2 ->{"会员"}
                3 ->{"导师"}
                4 ->{"大咖"}
                else ->{"普通用户"}
            }
        }


    }

}
