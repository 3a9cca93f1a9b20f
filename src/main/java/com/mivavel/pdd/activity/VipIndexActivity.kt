/*
 * Member index, opened from MyFragment's VIP card: lists the service packages of the saved city.
 * A package's "get" button opens the address form that places the upgrade order for it.
 */
package com.mivavel.pdd.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.mivavel.pdd.App
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.ServicePackageAdapter
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.cache.CacheKeys
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.ServicePackage
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import kotlinx.android.synthetic.main.activity_vip_index.*

class VipIndexActivity : BaseActivity() {

    private var adapter: ServicePackageAdapter? = null
    private var cityId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_index)
        cityId = App.getPref().getString(CacheKeys.KEY_LOCATION_CITY_ID)
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        title_bar.setOnBackClickListener { finish() }
        rv_service.layoutManager = LinearLayoutManager(this)
        adapter = ServicePackageAdapter()
        adapter?.setOnItemClickListener(object : OnItemClickListener<ServicePackage> {
            override fun click(t: ServicePackage, position: Int) {
                // The adapter reports the "get" button with position -1. No screen saves the
                // district, so AddressInputActivity keeps its default townid.
                if (position == -1) {
                    startActivity(Intent(this@VipIndexActivity, AddressInputActivity::class.java)
                            .putExtra("pkid", t.id))
                }
            }
        })
        rv_service.adapter = adapter
        getPackages()
    }

    private fun getPackages() {
        Apis.service.getServicePackage(cityId, null)
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<List<ServicePackage>>>() {
                    override fun failed(throwable: Throwable?) {
                        showMsg(throwable?.message)
                    }

                    override fun success(t: BaseModel<List<ServicePackage>>?) {
                        t?.data?.let { adapter?.refresh(it) }
                    }
                })
    }
}
