/*
 * Settings, opened from either profile tab's avatar. Logging out clears the saved session, sends
 * MainActivity back to the Snatch tab, drops its other tabs through the "exit" event and closes.
 */
package com.mivavel.pdd.activity

import android.os.Bundle
import com.hwangjr.rxbus.RxBus
import com.mivavel.pdd.App
import com.mivavel.pdd.R
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.cache.CacheKeys
import com.mivavel.pdd.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        title_bar.setOnBackClickListener { finish() }
        btn_logout.setOnClickListener {
            App.getPref().put(CacheKeys.KEY_TOKEN, "")
            App.getPref().put(CacheKeys.KEY_USER_INFO, "")
            // "home" shows the Snatch tab first, so the dropped tabs are hidden before "exit"
            RxBus.get().post("checkId", "home")
            RxBus.get().post("home", "home")
            RxBus.get().post("home", "exit")
            finish()
        }
    }
}
