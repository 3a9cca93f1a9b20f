/*
 * Shows the signed-in user's profile page. initView pads the title bar, points each button at
 * another screen, and then calls getInfo. getInfo fetches the user info with the stored token and
 * runs on the schedule that RxHelper supplies. A reply with code 0 fills the avatar, name and
 * level. Most grades are also posted on the RxBus "grade" tag. The reply's extend object supplies
 * a city phone number. The observer is kept so that onDestroyView can cancel it.
 */
package com.mivavel.pdd.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import com.hwangjr.rxbus.RxBus
import com.mivavel.pdd.R
import com.mivavel.pdd.activity.JoinCityActivity
import com.mivavel.pdd.activity.RecommendListActivity
import com.mivavel.pdd.activity.SettingActivity
import com.mivavel.pdd.activity.VipIndexActivity
import com.mivavel.pdd.activity.WebActivityImpl
import com.mivavel.pdd.base.BaseFragment
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.net.BaseNet
import com.mivavel.pdd.pojos.UserInfoVO
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver

class MyFragment : BaseFragment() {
    // the user-info request in flight: its answer fills the view, so it ends with the view
    private var pending: WObserver<*>? = null

    /**
     * super runs first and the request is cancelled after it; pending is null if initView never
     * subscribed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pending?.cancel()
    }

    /**
     * Every view lookup in the callback uses requireView(), so the response must arrive while the
     * view exists; the request is cancelled when the view is destroyed.
     */
    private fun getInfo() {
        Apis.service.getUserInfo(BaseNet.getTokenStr())
            .compose(RxHelper.schedule())
            .subscribe(object : WObserver<BaseModel<UserInfoVO>>() {
                override fun failed(throwable: Throwable?) {
                    showMsg(throwable?.message)
                }

                override fun success(t: BaseModel<UserInfoVO>?) {
                    // Any code other than 0 counts as failure and only shows the server message,
                    // including a null reply, where t?.code is null.
                    if (t?.code != 0) {
                        showMsg(t?.msg)
                        return
                    }
                    println(t)

                    // Glide is bound to this fragment's lifecycle, and the avatar is cropped to a
                    // circle.
                    Glide.with(this@MyFragment)
                            .load(t?.data?.headimgurl)
                            .apply(RequestOptions().circleCrop())
                            .into(requireView().findViewById<ImageView>(R.id.iv_avatar))
                    requireView().findViewById<TextView>(R.id.tv_name).text = t?.data?.nickname
                    // Grade "1" shows its label without posting. "2" to "4" and any other non-null
                    // grade also post the grade on the "grade" RxBus tag, so grade "3" posts "3"
                    // and shows its own label. A null grade sets the text to null.
                    requireView().findViewById<TextView>(R.id.tv_level).text = when (t?.data?.grade) {
                        null -> null
                        "1" -> "普通用户"
                        "2" -> {
                            RxBus.get().post("grade", t?.data?.grade)
                            "会员"
                        }
                        "3" -> {
                            RxBus.get().post("grade", t?.data?.grade)
                            "经理"
                        }
                        "4" -> {
                            RxBus.get().post("grade", t?.data?.grade)
                            "总监"
                        }
                        else ->{
                            RxBus.get().post("grade", t?.data?.grade)
                            "游客"
                        }
                    }
                    // extend is read only when present, and it must be a JSON object for
                    // asJsonObject to succeed.
                    t?.extend?.apply {
                        dealExtendInfo(this.asJsonObject)
                    }

                }
            }.also { pending = it })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_my, container, false)
    }

    override fun initView() {
        // Top padding equal to the status bar height keeps the title content below the status bar.
        requireView().findViewById<FrameLayout>(R.id.fl_title).setPadding(0, StatusBarUtil.getStatusBarHeight(activity),0, 0)

        requireView().findViewById<Button>(R.id.btn_store).setOnClickListener {
            startActivity(Intent(activity, RecommendListActivity::class.java))
        }
        requireView().findViewById<Button>(R.id.btn_city).setOnClickListener {
            startActivity(Intent(activity, JoinCityActivity::class.java))
        }
        requireView().findViewById<Button>(R.id.btn_profile).setOnClickListener {
            // The profile button opens the web screen with BaseNet.introduce as the "url" extra.
            startActivity(Intent(activity, WebActivityImpl::class.java).putExtra("url", BaseNet.introduce))
        }
        requireView().findViewById<CardView>(R.id.card_vip).setOnClickListener {
            startActivity(Intent(activity, VipIndexActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            startActivity(Intent(activity, SettingActivity::class.java))
        }

        // Runs after every listener is set; its callback fills views in this same layout.
        getInfo()
    }

    /**
     * Stays null until a reply's extend object carries a string join_linktel.
     */
    private var cityPhone:String?=null
    private fun dealExtendInfo(jo: JsonObject) {
        try {
            // A missing key makes get return null, so asString throws. That exception, like a
            // non-string value, is caught and printed, and cityPhone keeps its old value.
            cityPhone = jo.get("join_linktel").asString
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    companion object {
        @JvmStatic
        fun newInstance() = MyFragment()
    }
}
