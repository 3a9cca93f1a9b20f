/*
 * Shows the assets layout and nothing more; initView adds no listeners or data loading.
 */
package com.mivavel.pdd.activity

import android.os.Bundle
import com.mivavel.pdd.R
import com.mivavel.pdd.base.BaseActivity

class AssetsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assets)
        initView()
    }

    private fun initView(){

    }

}
