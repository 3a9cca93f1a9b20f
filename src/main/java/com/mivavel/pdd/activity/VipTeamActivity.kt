/*
 * The member's team, opened from MyVipFragment: users of the selected level tab, 20 per page, with
 * pull-to-refresh and the next page loaded at the list bottom, as in MyTeamActivity.
 */
package com.mivavel.pdd.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.VipTeamAdapter
import com.mivavel.pdd.adapter.recycler.listener.RecyclerViewBottomListener
import com.mivavel.pdd.adapter.recycler.wrapper.EmptyWrapper
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.TeamUser
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import kotlinx.android.synthetic.main.activity_vip_team.*

class VipTeamActivity : BaseActivity() {

    private var adapter: VipTeamAdapter? = null
    private var wrapper: EmptyWrapper? = null
    private var page = 1
    // Set by an empty page; stops bottom loads until a refresh or tab change
    private var end = false
    // The page request in flight: a bottom scroll waits for it, a new request drops it.
    private var pending: WObserver<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_team)
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        title_bar.setOnBackClickListener { finish() }
        refresh.setOnRefreshListener { reload() }
        rv_vip_team.layoutManager = LinearLayoutManager(this)
        adapter = VipTeamAdapter()
        wrapper = EmptyWrapper(adapter)
        wrapper?.setEmptyView(R.layout.empty_order)
        rv_vip_team.adapter = wrapper
        tab_vip_team.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabSelected(tab: TabLayout.Tab?) = reload()
        })
        rv_vip_team.addOnScrollListener(object : RecyclerViewBottomListener() {
            override fun onBottom() {
                if (!end && pending == null) getTeam()
            }
        })
        getTeam()
    }

    private fun reload() {
        page = 1
        end = false
        getTeam()
    }

    private fun getTeam() {
        pending?.cancel()
        // Level is the 1-based tab position; type "vip" asks for the member team
        Apis.service.getTeamUser(tab_vip_team.selectedTabPosition + 1, page, 20, "vip")
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<List<TeamUser>>>() {
                    override fun failed(t: Throwable?) {
                        pending = null
                        showMsg(t?.message)
                        refresh.isRefreshing = false
                    }

                    override fun success(t: BaseModel<List<TeamUser>>?) {
                        pending = null
                        refresh.isRefreshing = false
                        t?.data?.let {
                            if (it.isEmpty()) end = true
                            if (page == 1) adapter?.refresh(it) else adapter?.add(it)
                            wrapper?.notifyDataSetChanged()
                            page++
                        }
                    }
                }.also { pending = it })
    }
}
