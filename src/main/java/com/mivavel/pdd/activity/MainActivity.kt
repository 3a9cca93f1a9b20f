/*
 * Hosts the app's bottom tab bar and swaps six fragments, each created the first time its tab is
 * shown, in one container. Start-up runs two PermissionsDispatcher requests in a row: phone state
 * first, then location and storage. Only after both does storeAndLocation build the tabs and check
 * for an update. Every tab switch goes through showFragment, which hides each fragment made so
 * far, adds or shows the chosen one and records its id in currCheckedId. RxBus events, registered
 * in onCreate, set which tabs are visible from the login grade, switch tabs, drop fragments or
 * pass a store category to the nearby tab.
 */
package com.mivavel.pdd.activity

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.mivavel.pdd.R
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.fragment.DialogBindPhone
import com.mivavel.pdd.fragment.MaterialFragment
import com.mivavel.pdd.fragment.MyFragment
import com.mivavel.pdd.fragment.MyVipFragment
import com.mivavel.pdd.fragment.NearbyFragment
import com.mivavel.pdd.fragment.OrderFragment
import com.mivavel.pdd.fragment.SnatchFragment
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.StoresCate
import com.mivavel.pdd.pojos.UpdateVO
import com.mivavel.pdd.pojos.UserInfoVO
import com.mivavel.pdd.utils.LoginUtil
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.SystemUtils
import com.mivavel.pdd.utils.WObserver
import com.mivavel.updater.Updater
import kotlinx.android.synthetic.main.activity_main.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class MainActivity : BaseActivity() {

    /**
     * Each tab's fragment stays null until its tab is first shown. Once created, it is only hidden
     * or shown, so its state survives tab switches. The exit event removes all of these except
     * fragSnatch.
     */
    private var fragSnatch: SnatchFragment? = null
    private var fragNearby: NearbyFragment? = null
    private var fragMaterial: MaterialFragment? = null
    private var fragOrder: OrderFragment? = null
    private var fragMy: MyFragment? = null
    private var fragVip: MyVipFragment? = null

    /**
     * Id last passed to showFragment, or set by the checkId event. The login gate checks the radio
     * group back to this id.
     */
    private var currCheckedId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the manager brings the tabs back: they are taken up again, so they
        // are hidden and shown as before instead of new ones being added over them.
        supportFragmentManager.fragments.forEach {
            when (it) {
                is SnatchFragment -> fragSnatch = it
                is NearbyFragment -> fragNearby = it
                is MaterialFragment -> fragMaterial = it
                is OrderFragment -> fragOrder = it
                is MyFragment -> fragMy = it
                is MyVipFragment -> fragVip = it
            }
        }
        setContentView(R.layout.activity_main)
        // Starts the permission chain. The view is not set up here but in storeAndLocation, once
        // both requests are granted.
        phoneStateWithPermissionCheck()
        // Registered for the activity's whole life and paired with unregister in onDestroy, so the
        // @Subscribe methods below receive posts.
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    private fun initView() {

        // Shows the first tab before the listener is attached, so currCheckedId is already set
        // when the login gate first needs it.
        showFragment(R.id.radio_snatch)

        // The order, my, material and vip tabs need a login; snatch and nearby never do.
        group_home.setOnCheckedChangeListener { _, checkedId ->
            if (!LoginUtil.checkLogin() && (checkedId == R.id.radio_order || checkedId == R.id.radio_my || checkedId == R.id.radio_material || checkedId == R.id.radio_vip)) {
                // Stay on the current tab until the user has logged in
                group_home.check(currCheckedId!!)
                AlertDialog.Builder(this)
                        .setTitle("此功能需要登录之后才能使用，现在去登录？")
                        .setPositiveButton("登录") { _, _ ->
                            LoginUtil.login(this, object : LoginUtil.LoginCallback {
                                override fun success(vo: UserInfoVO) {
                                    // A user without a mobile number gets the bind-phone dialog
                                    // first, and the grade is posted only from its callback;
                                    // otherwise it is posted at once. In both cases the gated tab
                                    // is not opened, so the user must tap it again.
                                    if (TextUtils.isEmpty(vo.mobile)) {
                                        DialogBindPhone()
                                                .setCallback(object : DialogBindPhone.PhoneBindCallback {
                                                    override fun callback() {
                                                        RxBus.get().post("grade", vo.grade)
                                                    }
                                                })
                                                .show(supportFragmentManager, "")
                                    } else {
                                        RxBus.get().post("grade", vo.grade)
                                    }
                                }
                            })
                        }
                        .setNegativeButton("取消", null).create().show()
            } else {
                showFragment(checkedId)
            }

        }
    }

    /**
     * Builds one transaction that hides every existing fragment, then adds the chosen one on first
     * use or shows it, and commits. An id that matches no branch still hides everything and is
     * still recorded. The commit may come while the activity is stopped (a tab event posted from
     * another screen), so the state loss it allows is that of a tab switch.
     */
    private fun showFragment(checkedId: Int) {

        currCheckedId = checkedId

        val transaction = supportFragmentManager.beginTransaction()
        hideFragment(transaction)
        when (checkedId) {
            R.id.radio_snatch -> {
                if (fragSnatch == null) {
                    fragSnatch = SnatchFragment.newInstance()
                    transaction.add(R.id.fl_container, fragSnatch!!)
                } else {
                    transaction.show(fragSnatch!!)
                }
            }
            R.id.radio_nearby -> {
                if (fragNearby == null) {
                    fragNearby = NearbyFragment.newInstance()
                    transaction.add(R.id.fl_container, fragNearby!!)
                } else {
                    transaction.show(fragNearby!!)
                }
            }
            R.id.radio_material -> {
                if (fragMaterial == null) {
                    fragMaterial = MaterialFragment.newInstance()
                    transaction.add(R.id.fl_container, fragMaterial!!)
                } else {
                    transaction.show(fragMaterial!!)
                }
            }
            R.id.radio_order -> {
                if (fragOrder == null) {
                    fragOrder = OrderFragment.newInstance()
                    transaction.add(R.id.fl_container, fragOrder!!)
                } else {
                    transaction.show(fragOrder!!)
                }
            }
            R.id.radio_my -> {
                if (fragMy == null) {
                    fragMy = MyFragment.newInstance()
                    transaction.add(R.id.fl_container, fragMy!!)
                } else {
                    transaction.show(fragMy!!)
                }
            }
            R.id.radio_vip -> {
                if (fragVip == null) {
                    fragVip = MyVipFragment.newInstance()
                    transaction.add(R.id.fl_container, fragVip!!)
                } else {
                    transaction.show(fragVip!!)
                }
            }
        }

        transaction.commitAllowingStateLoss()
    }

    /**
     * Skips fragments never created. Hiding the fragment that is about to be shown does no harm,
     * because its show is queued after the hide in the same transaction.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        if (fragSnatch != null) {
            transaction.hide(fragSnatch!!)
        }
        if (fragNearby != null) {
            transaction.hide(fragNearby!!)
        }
        if (fragMaterial != null) {
            transaction.hide(fragMaterial!!)
        }
        if (fragOrder != null) {
            transaction.hide(fragOrder!!)
        }
        if (fragMy != null) {
            transaction.hide(fragMy!!)
        }
        if (fragVip != null) {
            transaction.hide(fragVip!!)
        }
    }

    @SuppressLint("CheckResult")
    @Subscribe(tags = [Tag("category")])
    fun categoryClickCallback(cate: StoresCate) {
        // Captured before check, because check fires the listener, which creates fragNearby
        // through showFragment.
        val isFirst = fragNearby == null
        group_home.check(R.id.radio_nearby)
        // The repost uses the tag new category rather than category, so it never loops back into
        // this method. It is sent only when RxHelper.countDown(1) emits 0, and a failure of the
        // countdown is ignored.
        if (isFirst) {
            // The nearby fragment was only just created, so post the category again once it is ready
            Log.e("main", "send event again")
            RxHelper.countDown(1)
                    .subscribe(object : WObserver<Long>() {
                        override fun success(t: Long?) {
                            if (t == 0L) {
                                RxBus.get().post("new category", cate)
                            }
                        }

                        override fun failed(throwable: Throwable?) {
                        }
                    })
        }
    }

    @Subscribe(tags = [Tag("grade")])
    fun showGrade(grade: String) {
        // Grade 1, and any value not listed, shows my and hides material and vip. Grades 2, 3 and
        // 4 do the reverse.
        when (grade) {
            "1" -> {
                radio_material.visibility = View.GONE
                radio_vip.visibility = View.GONE
                radio_my.visibility = View.VISIBLE
            }
            "2" -> {
                radio_material.visibility = View.VISIBLE
                radio_vip.visibility = View.VISIBLE
                radio_my.visibility = View.GONE
            }
            "3" -> {
                radio_material.visibility = View.VISIBLE
                radio_vip.visibility = View.VISIBLE
                radio_my.visibility = View.GONE
            }
            "4" -> {
                radio_material.visibility = View.VISIBLE
                radio_vip.visibility = View.VISIBLE
                radio_my.visibility = View.GONE
            }
            else -> {
                radio_material.visibility = View.GONE
                radio_vip.visibility = View.GONE
                radio_my.visibility = View.VISIBLE
            }
        }

    }

    @Subscribe(tags = [Tag("home")])
    fun showHome(event: String) {

        // Each event is checked on its own. Home and order move the radio group, which runs the
        // listener and so passes through the login gate.
        if (event == "home") {
            group_home.check(R.id.radio_snatch)
        }
        if (event == "order") {
            group_home.check(R.id.radio_order)
        }
        // Removes every fragment except fragSnatch and drops its reference, so the next visit to
        // one of those tabs creates and adds a new instance.
        if (event == "exit") {
            supportFragmentManager.beginTransaction().apply {
                listOfNotNull(fragNearby, fragMaterial, fragOrder, fragMy, fragVip).forEach { remove(it) }
            }.commitAllowingStateLoss()
            fragNearby = null
            fragMaterial = null
            fragOrder = null
            fragMy = null
            fragVip = null
        }
    }

    @Subscribe(tags = [Tag("checkId")])
    fun changeCheckId(event: String) {

        // Changes only the remembered id, not the checked radio button, so a later login-gate
        // revert returns to the snatch tab.
        if (event == "home") {
            currCheckedId = R.id.radio_snatch
        }

    }


    /**
     * Runs once phone state is granted and chains straight into the location and storage request.
     */
    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    fun phoneState() {
        storeAndLocationWithPermissionCheck()
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // NOTE: delegate the permission handling to generated function
        onRequestPermissionsResult(requestCode, grantResults)
    }

    private fun checkUpdate() {
        // Asks the server for the latest release. Failed does nothing, and a null body or null
        // data shows nothing either.
        Apis.service
                .update()
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<BaseModel<UpdateVO>>() {
                    override fun success(t: BaseModel<UpdateVO>?) {
                        t?.data?.let { data ->
                            if (dealName(data.name)) {
                                // Accepting starts the Updater download, saved as update.apk;
                                // declining only closes the dialog.
                                AlertDialog.Builder(this@MainActivity)
                                        .setTitle("发现新版本")
                                        .setMessage("是否立即更新？")
                                        .setPositiveButton("是") { _, _ ->
                                            Updater.Builder(this@MainActivity)
                                                    .setDownloadUrl("https://download.app.example" + data.url)
                                                    .debug()
                                                    .allowedOverRoaming()
                                                    .setApkFileName("update.apk")
                                                    .setNotificationTitle("票哆哆")
                                                    .start()
                                        }
                                        .setNegativeButton("否", null)
                                        .show()

                            }
                        }
                    }

                    override fun failed(throwable: Throwable?) {
                    }
                })
    }

    // The release name has the form "PiaoDD-<versionCode>"
    private fun dealName(name: String?): Boolean {
        // The part after the first hyphen is read as an integer version code and compared with the
        // installed one. For example, a name with the expected prefix ending in -25 against
        // installed code 24 gives 25 > 24, so true; an equal code gives false. A name without the
        // prefix is never treated as an update.
        if (name!!.startsWith("PiaoDD")) {
            val split = name.split("-")
            val newVersion = split[1]
            return newVersion.toInt() > SystemUtils.getVersionCode()
        } else {
            return false
        }
    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun storeAndLocation() {
        // The tabs are built and the update check runs only here, so both happen after both
        // permission requests are granted.
        initView()
        checkUpdate()
    }
}
