/*
 * Shows a paged list of team users for the selected tab, loading 20 per request. The page and end
 * fields are shared state. Pull-to-refresh and tab selection reset them to the first page, and
 * reaching the list bottom loads the next page. Each successful response either replaces or
 * appends items, depending on the page, and then advances the page.
 */
package com.mivavel.pdd.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.UserAdapter
import com.mivavel.pdd.adapter.recycler.listener.RecyclerViewBottomListener
import com.mivavel.pdd.adapter.recycler.wrapper.EmptyWrapper
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.TeamUser
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import kotlinx.android.synthetic.main.activity_my_team.*

class MyTeamActivity : BaseActivity() {

    private var adapter: UserAdapter? = null
    // The RecyclerView shows this wrapper rather than the adapter, so change notifications go
    // through it.
    private var wrapper: EmptyWrapper? = null
    // Next page to request, starting at 1; each successful response with data increments it.
    private var page = 1
    // Set once a page comes back empty, which stops further bottom-scroll loads until a reset.
    private var end = false
    // The page request in flight: a bottom scroll waits for it, a new request drops it.
    private var pending: WObserver<*>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team)
        initView()
    }

    private fun initView() {
        // Top padding equal to the status bar height keeps the title below the bar.
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        title_bar.setOnBackClickListener { finish() }
        refresh.setOnRefreshListener {
            page = 1
            end = false
            getTeam()
        }
        rv_my_team.layoutManager = LinearLayoutManager(this)
        adapter = UserAdapter()
        // The wrapper shows the empty_order layout when the adapter has no items.
        wrapper = EmptyWrapper(adapter)
        wrapper?.setEmptyView(R.layout.empty_order)
        rv_my_team.adapter = wrapper
        tab_my_team.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                page = 1
                end = false
                getTeam()
            }

        })
        rv_my_team.addOnScrollListener(object : RecyclerViewBottomListener() {
            override fun onBottom() {
                // load the next page unless an empty page has already been received
                if(!end && pending == null) {
                    getTeam()
                }
            }
        })
        getTeam()
    }

    private fun getTeam() {
        pending?.cancel()
        // Tab positions are 0-based but sent 1-based, so the first tab requests type 1; page size
        // is fixed at 20.
        Apis.service.getTeamUser(tab_my_team.selectedTabPosition + 1, page, 20, "")
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<List<TeamUser>>>() {
                    override fun failed(t: Throwable?) {
                        pending = null
                        // Page and end are left unchanged, so the next refresh or bottom scroll
                        // retries the same page.
                        showMsg(t?.message)
                        refresh.isRefreshing = false
                    }

                    override fun success(t: BaseModel<List<TeamUser>>?) {
                        pending = null
                        refresh.isRefreshing = false
                        // A null body or null data changes nothing, not even the page.
                        t?.data?.let {
                            // Only an empty page ends paging; a page shorter than 20 items still
                            // allows one more request.
                            if(it.size == 0){
                                end = true
                            }
                            // Page 1 replaces the items, so a refresh or tab switch drops old
                            // rows. For example, after pages 1 and 2 load, a refresh sets page to
                            // 1, the response replaces the list, and page becomes 2.
                            if (page == 1) {
                                adapter?.refresh(it)
                            } else {
                                adapter?.add(it)
                            }
                            wrapper?.notifyDataSetChanged()
                            page++
                        }
                    }
                }.also { pending = it })
    }

}
