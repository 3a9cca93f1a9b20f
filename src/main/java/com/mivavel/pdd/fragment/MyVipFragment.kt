/*
 * Shows the member profile page. initView pads the title bar, binds each row and button to an
 * activity, and then calls getInfo. Some of those bindings add an extra that picks the target's
 * mode or URL. getInfo fetches the user info with the stored token. A reply with code 0 is kept in
 * userInfo and fills the avatar, name, level and four account amounts, and its extend object
 * supplies a city phone number. The withdrawal button reads userInfo when it is tapped, which
 * links the click handlers to the network reply.
 */
package com.mivavel.pdd.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import com.hwangjr.rxbus.RxBus
import com.mivavel.pdd.R
import com.mivavel.pdd.activity.CapitalFlowActivity
import com.mivavel.pdd.activity.ClientActivity
import com.mivavel.pdd.activity.InviteActivity
import com.mivavel.pdd.activity.JoinCityActivity
import com.mivavel.pdd.activity.MyTeamActivity
import com.mivavel.pdd.activity.OrderIncomeActivity
import com.mivavel.pdd.activity.PromotionMoneyActivity
import com.mivavel.pdd.activity.RecommendListActivity
import com.mivavel.pdd.activity.SettingActivity
import com.mivavel.pdd.activity.VipTeamActivity
import com.mivavel.pdd.activity.WebActivityImpl
import com.mivavel.pdd.activity.WithdrawalActivity
import com.mivavel.pdd.base.BaseFragment
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.net.BaseNet
import com.mivavel.pdd.pojos.UserInfoVO
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver

class MyVipFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_my_vip, container, false)
    }

    override fun initView() {
        // Top padding equal to the status bar height keeps the title content below the status bar.
        requireView().findViewById<FrameLayout>(R.id.fl_title).setPadding(0, StatusBarUtil.getStatusBarHeight(activity),0, 0)

        requireView().findViewById<Button>(R.id.btn_withdrawal).setOnClickListener {
            // The balance is read at tap time. Before a successful reply userInfo is null, so the
            // "amount" extra is null.
            startActivity(
                Intent(activity, WithdrawalActivity::class.java).putExtra(
                    "amount",
                    userInfo?.account?.balance
                )
            )
        }
        requireView().findViewById<ImageButton>(R.id.btn_invite).setOnClickListener {
            // InviteActivity has two modes picked by the "type" extra: "invite" here and
            // "promotion" from the sale-goods row.
            startActivity(Intent(activity, InviteActivity::class.java).putExtra("type", "invite"))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_sale_goods).setOnClickListener {
            startActivity(Intent(activity, InviteActivity::class.java).putExtra("type", "promotion"))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_vip_team).setOnClickListener {
            startActivity(Intent(activity, VipTeamActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_vip_promotion).setOnClickListener {
            startActivity(Intent(activity, PromotionMoneyActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_school).setOnClickListener {
            // The teaching, platform and help rows all open the web screen and differ only in the
            // "url" extra: BaseNet.teach, BaseNet.introduce and BaseNet.memberHelp.
            startActivity(Intent(activity, WebActivityImpl::class.java).putExtra("url", BaseNet.teach))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_recommend).setOnClickListener {
            startActivity(Intent(activity, RecommendListActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_city).setOnClickListener {
            startActivity(Intent(activity, JoinCityActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_platform).setOnClickListener {
            startActivity(Intent(activity, WebActivityImpl::class.java).putExtra("url", BaseNet.introduce))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_my_team).setOnClickListener {
            startActivity(Intent(activity, MyTeamActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_client_team).setOnClickListener {
            startActivity(Intent(activity, ClientActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_withdrawal).setOnClickListener {
            startActivity(Intent(activity, CapitalFlowActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_sell_reward).setOnClickListener {
            // Both income rows open OrderIncomeActivity and differ only in the "status" extra:
            // "done" for sell reward and "cancel" for benefit.
            startActivity(Intent(activity, OrderIncomeActivity::class.java).putExtra("status", "done"))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_benefit).setOnClickListener {
            startActivity(Intent(activity, OrderIncomeActivity::class.java).putExtra("status", "cancel"))
        }
        requireView().findViewById<TextView>(R.id.tv_vip_help).setOnClickListener {
            startActivity(Intent(activity, WebActivityImpl::class.java).putExtra("url", BaseNet.memberHelp))
        }
        requireView().findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            startActivity(Intent(activity, SettingActivity::class.java))
        }

        // Called after every listener is set; the withdrawal listener uses whatever this request
        // stores.
        getInfo()
    }
/**
 * Holds the data of the last reply with code 0; it is written only in getInfo's success branch.
 */
private var userInfo:UserInfoVO?=null
    private fun getInfo() {
        // Like MyFragment, the request carries BaseNet.getTokenStr().
        Apis.service.getUserInfo(BaseNet.getTokenStr()).compose(RxHelper.schedule()).subscribe(object :WObserver<BaseModel<UserInfoVO>>(){
            override fun failed(throwable: Throwable?) {
                showMsg(throwable?.message)
            }

            override fun success(t: BaseModel<UserInfoVO>?) {
                // The whole reply is printed before it is checked, including a failed reply.
                println(t)
                // Only code 0 is success. A null reply gives a null code and goes to the else
                // branch, where showMsg gets a null message.
                if (t?.code==0){
                    // Inside this branch t is smart-cast to non-null, so t.data is used without a
                    // safe call.
                    userInfo = t.data

                    Glide.with(this@MyVipFragment)
                        .load(t.data?.headimgurl)
                        .apply(RequestOptions().circleCrop())
                        .into(requireView().findViewById<ImageView>(R.id.iv_avatar))
                    requireView().findViewById<TextView>(R.id.tv_name).text = t.data?.nickname
                    // Here only grade "1" posts on the "grade" RxBus tag. "2" to "4" and any other
                    // non-null grade only set the label, and a null grade sets the text to null.
                    requireView().findViewById<TextView>(R.id.tv_level).text = when (t.data?.grade) {
                        null -> null
                        "1" -> {
                            RxBus.get().post("grade", t.data?.grade)
                            "普通用户"
                        }
                        "2" -> "会员"
                        "3" -> "经理"
                        "4" -> "总监"
                        else -> "游客"
                    }
                    // The four amounts come straight from data.account; a null account or a null
                    // field sets that text to null.
                    requireView().findViewById<TextView>(R.id.tv_total_money).text = t.data?.account?.totalrevenue
                    requireView().findViewById<TextView>(R.id.tv_withdrawal).text = t.data?.account?.balance
                    requireView().findViewById<TextView>(R.id.tv_sell_reward).text = t.data?.account?.revenue
                    requireView().findViewById<TextView>(R.id.tv_benefit).text = t.data?.account?.revenue2
                    // extend is read only when present, and it must be a JSON object for
                    // asJsonObject to succeed.
                    t.extend?.apply {
                        dealExtendInfo(this.asJsonObject)
                    }
                }else{
                    showMsg(t?.msg)
                }
            }
        })
    }
    private var cityPhone:String?=null
    private fun dealExtendInfo(jo: JsonObject) {
        try {
            // A missing join_linktel key or a non-string value throws. The exception is caught and
            // printed, and cityPhone keeps its old value.
            cityPhone = jo.get("join_linktel").asString
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    companion object {
        @JvmStatic
        fun newInstance() = MyVipFragment()
    }
}
