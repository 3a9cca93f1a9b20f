/*
 * Header view for a city list that inflates header_city into itself. It shows the current city in
 * a text view and hot cities in a three-column grid. Clicks on the button and on grid items go to
 * the one OnHotCityClickListener set by setListener; clicks before a listener is set are dropped.
 * Data comes in through setCurrentCity and setHotCity.
 */
package com.mivavel.pdd.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.HotCityAdapter
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.adapter.recycler.decoration.GridTagDecoration
import com.mivavel.pdd.pojos.CityData
import com.mivavel.pdd.utils.DisplayUtil

class CityHeaderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var btnCurrent: Button? = null
    private var tvCurrent: TextView? = null
    private var rvHot: RecyclerView? = null
    private var adapter: HotCityAdapter? = null
    private var listener: OnHotCityClickListener? = null

    init {
        initView()
    }


    private fun initView() {

        // With this as root, the layout's children attach directly to this view, so the
        // findViewById calls below find them. A missing id makes the !! calls throw.
        View.inflate(context, R.layout.header_city, this)
        btnCurrent = findViewById(R.id.btn_current)
        tvCurrent = findViewById(R.id.tv_current)
        rvHot = findViewById(R.id.rv_hot)

        btnCurrent!!.setOnClickListener {
            listener?.onCurrentClick()
        }

        rvHot!!.layoutManager = GridLayoutManager(context, 3)
        // The 10dp spacing is converted to pixels; the span of 3 matches the grid's column count.
        rvHot!!.addItemDecoration(GridTagDecoration(DisplayUtil.dip2Px(10f, context), 3))
        adapter = HotCityAdapter()
        rvHot!!.adapter = adapter


        adapter?.setOnItemClickListener(object : OnItemClickListener<CityData> {
            // The position i is ignored; only the city reaches the listener.
            override fun click(data: CityData, i: Int) {
                listener?.onClick(data)
            }
        })

    }

    fun setCurrentCity(city: String) {
        tvCurrent?.text = city
    }


    fun setHotCity(data: List<CityData>) {
        adapter?.refresh(data)
    }


    fun setListener(listener: OnHotCityClickListener) {
        this.listener = listener
    }


    /**
     * onClick is for a hot city item, onCurrentClick for the current-city button.
     */
    interface OnHotCityClickListener {
        fun onClick(city: CityData)
        fun onCurrentClick()
    }
}
