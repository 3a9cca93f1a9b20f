/*
 * Viewer screen started through startToPhotoBrowseActivity, which puts the ImageBrowseInfo into
 * the intent under one key; onCreate reads it back, pages the URLs fit-centered with a tap that
 * finishes the activity, and keeps a "current/total" counter.
 */
package com.mivavel.pdd.widget.pager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView

import com.mivavel.pdd.R
import com.mivavel.pdd.widget.pager.bean.ImageBrowseInfo

import kotlinx.android.synthetic.main.activity_image_browse.*

/**
 * Full-screen photo viewer: swipes through the given URLs from the given index; a tap closes it.
 */
class ImageBrowseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_browse)
        val info = intent.getSerializableExtra(KEY_INFO) as ImageBrowseInfo
        vp_browse.adapter = ImagePagerAdapter(info.urls, ImageView.ScaleType.FIT_CENTER, View.OnClickListener { finish() })
        vp_browse.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tv_index.text = "${position + 1}/${info.urls.size}"
            }
        })
        vp_browse.currentItem = info.index
        // The counter is set here as well, since the page listener may not fire for the starting
        // page; reading currentItem shows the page ViewPager settled on, e.g. index 2 of 5 URLs
        // shows 3/5.
        tv_index.text = "${vp_browse.currentItem + 1}/${info.urls.size}"
    }

    companion object {
        private const val KEY_INFO = "browse_info"

        @JvmStatic
        fun startToPhotoBrowseActivity(activity: Activity, info: ImageBrowseInfo) {
            activity.startActivity(Intent(activity, ImageBrowseActivity::class.java).putExtra(KEY_INFO, info))
        }
    }
}
