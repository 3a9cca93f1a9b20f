/*
 * Header above the Snatch tab's goods list that passes the user's choices to its host: a category
 * click goes to the category listener, and a tag tab change updates type before the change
 * listener gets it. Banners and categories are pushed in from outside. Listeners can be set at any
 * time; events before that reach no one, but type still follows the checked tab.
 */
package com.mivavel.pdd.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup

import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.HomeCategoryAdapter
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.pojos.BannerVO
import com.mivavel.pdd.pojos.StoresCate
import com.mivavel.pdd.widget.pager.ImagePagerAdapter

/**
 * Snatch tab's list header: banner pager, a row of store categories and the goods tag tabs.
 */
class SnatchHeaderView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * The checked tab's android:tag, sent as the goods list's "tags" (the goods' code type): 0 all,
     * 1 code at once, 2 code when gathered, 3 code when booked full.
     */
    var type = "0"
        /**
         * Only the RadioGroup listener writes type, so it holds the last checked tab's tag, or "0"
         * before any check.
         */
        private set
    private val vpBanner: ViewPager
    private val categoryAdapter = HomeCategoryAdapter()
    private var listener: OnCheckChangeListener? = null
    private var categoryListener: OnCategoryClickListener? = null

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.view_snatch_header, this)
        vpBanner = findViewById(R.id.vp_banner)
        val rvCategory = findViewById<RecyclerView>(R.id.rv_category)
        rvCategory.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvCategory.adapter = categoryAdapter
        categoryAdapter.setOnItemClickListener(object : OnItemClickListener<StoresCate> {
            override fun click(t: StoresCate, position: Int) {
                // The click is dropped while no category listener is set.
                categoryListener?.click(t)
            }
        })
        // The checked button's tag must be a String for the cast; type is stored before the
        // listener hears of the change.
        findViewById<RadioGroup>(R.id.rg_tag).setOnCheckedChangeListener { group, checkedId ->
            type = group.findViewById<View>(checkedId).tag as String
            listener?.onChange(type)
        }
    }

    fun setBanner(banners: List<BannerVO>?) {
        // A null list gives an empty pager; each banner supplies only its cover, shown
        // center-cropped.
        vpBanner.adapter = ImagePagerAdapter(banners.orEmpty().map { it.cover }, ImageView.ScaleType.CENTER_CROP)
    }

    fun setCategory(categories: List<StoresCate>) {
        categoryAdapter.refresh(categories)
    }

    fun setListener(listener: OnCheckChangeListener) {
        this.listener = listener
    }

    fun setOnCategoryClickListener(listener: OnCategoryClickListener) {
        categoryListener = listener
    }

    interface OnCheckChangeListener {
        fun onChange(s: String)
    }

    interface OnCategoryClickListener {
        fun click(cate: StoresCate)
    }
}
