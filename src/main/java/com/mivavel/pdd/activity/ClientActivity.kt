/*
 * Shows a paged list of client users, with pull-to-refresh and loading more on scroll. The page
 * and end fields are shared state. A refresh resets both and drops a request still in flight.
 * Reaching the bottom fetches the next page unless end is set or a request is in flight. Each
 * successful response replaces or appends items and then advances page. An EmptyWrapper shows a
 * placeholder layout when there are no items.
 */
package com.mivavel.pdd.activity

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.ClientAdapter
import com.mivavel.pdd.adapter.recycler.listener.RecyclerViewBottomListener
import com.mivavel.pdd.adapter.recycler.wrapper.EmptyWrapper
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.ClientUser
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver

import kotlinx.android.synthetic.main.activity_client.*

class ClientActivity:BaseActivity() {
    private var wrapper:EmptyWrapper? = null
    // The next page to request, starting at 1; each request asks for 20 items.
    private var page = 1
    private var adapter:ClientAdapter? = null
    // Becomes true once the server returns an empty page, and stops bottom-scroll loading until a
    // refresh resets it.
    private var end = false
    // The page request in flight: a bottom scroll waits for it, a new request drops it.
    private var pending: WObserver<*>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client)
        initView()
    }

    private fun initView(){
        fl_title.setPadding(0,StatusBarUtil.getStatusBarHeight(this),0,0)
        title_bar.setOnBackClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        refresh.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Resetting page to 1 makes the next success replace the list instead of appending
                // to it.
                page = 1
                end = false
                getClients()
            }

        })
        rv_client.layoutManager=LinearLayoutManager(this)
        adapter = ClientAdapter()
        wrapper = EmptyWrapper(adapter!!)
        wrapper?.setEmptyView(R.layout.empty_order)
        rv_client.adapter = wrapper
        rv_client.addOnScrollListener(object :RecyclerViewBottomListener(){
            override fun onBottom() {
                if (!end && pending == null){
                    getClients()
                }
            }

        })
        getClients()
    }

    private fun getClients(){
        pending?.cancel()
        Apis.service
                .getClientUser(page,20)
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object :WObserver<BaseModel<MutableList<ClientUser>>>(){
                    override fun failed(throwable: Throwable?) {
                        pending = null
                        showMsg(throwable?.message)
                        refresh.isRefreshing = false
                    }

                    override fun success(t: BaseModel<MutableList<ClientUser>>?) {
                        pending = null
                        refresh.isRefreshing = false
                        t?.apply {
                            data?.let {
                                // An empty page still sets end, advances page and notifies the
                                // wrapper.
                                if (it.size==0){
                                    end = true
                                }
                                // For example, after a refresh, page 1 replaces the list and page
                                // becomes 2; the next bottom scroll then requests page 2 and
                                // appends it.
                                if (page==1){
                                    adapter?.refresh(it)
                                }else{
                                    adapter?.add(it)
                                }
                                // The wrapper is notified because it is the adapter the
                                // RecyclerView holds, and it decides whether to show the empty
                                // view.
                                wrapper?.notifyDataSetChanged()
                                page++
                            }
                        }
                    }

                }.also { pending = it })
    }
}
