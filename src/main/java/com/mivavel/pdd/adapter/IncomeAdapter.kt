/*
 * Lists capital-flow records in a RecyclerView, with each Holder inflated from
 * item_inconme_expenditure and filled in bindData with the record's creation time after a fixed
 * label, its remark and its amount.
 */
package com.mivavel.pdd.adapter

import android.view.ViewGroup
import android.widget.TextView

import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.recycler.adapter.BaseSingleAdapter
import com.mivavel.pdd.adapter.recycler.adapter.BaseViewHolder
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.pojos.CapitalFlow

class IncomeAdapter : BaseSingleAdapter<CapitalFlow>() {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CapitalFlow> {
        return Holder(parent)
    }

    inner class Holder(parent: ViewGroup) :
        BaseViewHolder<CapitalFlow>(parent, R.layout.item_inconme_expenditure) {

        private val time = findView(R.id.tv_time) as TextView
        private val money = findView(R.id.tv_amount) as TextView
        private val content = findView(R.id.tv_content) as TextView

        /**
         * Text is assigned without formatting, so the amount appears exactly as the CapitalFlow
         * string holds it.
         */
        override fun bindData(t: CapitalFlow, position: Int, listener: OnItemClickListener<CapitalFlow>?) {
            time.text = "加入时间：${t.createTime}"
            content.text = t.remark
            money.text = t.amount
        }
    }
}
