/*
 * Lets the user pick three images from the gallery (keys "idcard_front", "idcard_back" and
 * "licence"), previews each locally with Glide, uploads it, and records the path returned by the
 * server in a string map under that key. The map arrives in the "data" extra, pre-fills the three
 * ImageViews, and is forwarded in the same extra to RecommendStoreActivity once all three keys
 * hold non-empty values. RxBus registration spans onCreate to onDestroy, so a "success" string
 * posted on the "recommend" tag can close this screen.
 */
package com.mivavel.pdd.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.alnorio.widget.loading.dialog.LoadingDialog
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.mivavel.pdd.R
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.UploadVO
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import com.mivavel.pdd.widget.TitleBar

import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.HashMap

class RecommendLicenceActivity : BaseActivity() {

    /**
     * Maps each image key to its stored path; starts empty when the "data" extra is absent, in
     * which case initData draws nothing.
     */
    private var map: HashMap<String, String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_licence)
        // Registering here lets recommendStatus receive events; the matching unregister in
        // onDestroy stops the bus from holding a finished activity.
        RxBus.get().register(this)
        // Casting to a nullable HashMap makes a missing extra come through as null rather than
        // failing the cast; an empty map then takes the uploaded paths.
        map = intent.getSerializableExtra("data") as HashMap<String, String>? ?: HashMap()
        println(map.toString())
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    private fun initData() {
        // Without incoming data the image views keep whatever the layout gives them.
        if(map == null) return
        var frontUrl = map!!["idcard_front"]
        // A missing key or an empty string skips the load, leaving that view unchanged.
        if(!TextUtils.isEmpty(frontUrl)) {
            Glide.with(this@RecommendLicenceActivity).load(frontUrl).into(findViewById<ImageView>(R.id.iv_card_front))
        }
        var backUrl = map!!["idcard_back"]
        if(!TextUtils.isEmpty(backUrl)) {
            Glide.with(this@RecommendLicenceActivity).load(backUrl).into(findViewById<ImageView>(R.id.iv_card_back))
        }
        var licenceUrl = map!!["licence"]
        if(!TextUtils.isEmpty(licenceUrl)) {
            Glide.with(this@RecommendLicenceActivity).load(licenceUrl).into(findViewById<ImageView>(R.id.iv_card_licence))
        }


    }

    private fun initView() {
        val fl_title: FrameLayout = findViewById(R.id.fl_title)
        // Top padding equal to the status bar height pushes the title content below the status
        // bar.
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        val titleBar: TitleBar = findViewById(R.id.title_bar)
        titleBar.setOnBackClickListener { finish() }
        val ivCardFront = findViewById<ImageView>(R.id.iv_card_front)
        ivCardFront.setOnClickListener {

            // Single-image picker: the chosen file is shown at once, but the map changes only
            // after the upload succeeds, so a failed upload leaves the old value in place behind
            // the new preview.
            RxGalleryFinal
                .with(this@RecommendLicenceActivity)
                .image()
                .radio()
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(object : RxBusResultDisposable<ImageRadioResultEvent>() {
                    override fun onEvent(t: ImageRadioResultEvent?) {
                        if (t != null) {
                            if (t.result != null) {
                                Glide.with(this@RecommendLicenceActivity).load(t.result.originalPath).into(findViewById<ImageView>(R.id.iv_card_front))
                                upload(t.result.originalPath, "idcard_front")
                            }
                        }
                    }
                }).openGallery()
        }

        // Same pick, preview and upload flow as the front image, targeting the back view and key.
        val ivCardBack = findViewById<ImageView>(R.id.iv_card_back)
        ivCardBack.setOnClickListener {
            RxGalleryFinal
                .with(this@RecommendLicenceActivity)
                .image()
                .radio()
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(object : RxBusResultDisposable<ImageRadioResultEvent>() {
                    override fun onEvent(t: ImageRadioResultEvent?) {
                        if (t != null) {
                            if (t.result != null) {
                                Glide.with(this@RecommendLicenceActivity).load(t.result.originalPath).into(findViewById<ImageView>(R.id.iv_card_back))
                                upload(t.result.originalPath, "idcard_back")
                            }
                        }
                    }
                }).openGallery()
        }
        // Same flow again for the licence view and key.
        val ivCardLicence = findViewById<ImageView>(R.id.iv_card_licence)
        ivCardLicence.setOnClickListener {
            RxGalleryFinal
                .with(this@RecommendLicenceActivity)
                .image()
                .radio()
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(object : RxBusResultDisposable<ImageRadioResultEvent>() {
                    override fun onEvent(t: ImageRadioResultEvent?) {
                        if (t != null) {
                            if (t.result != null) {
                                Glide.with(this@RecommendLicenceActivity).load(t.result.originalPath).into(findViewById<ImageView>(R.id.iv_card_licence))
                                upload(t.result.originalPath, "licence")
                            }
                        }
                    }
                }).openGallery()
        }

        val btnCommit = findViewById<Button>(R.id.btn_commit)
        btnCommit.setOnClickListener { commit() }
    }

    fun upload(path: String, key: String) {
        // The local path goes through picCompress, then createMultipart, then the upload call;
        // RxHelper.schedule and handel are composed in before subscribing.
        Observable.just(path)
                .flatMap { picCompress(path) }
                .flatMap {
                    Apis.service.upload(createMultipart(it))
                }.compose(RxHelper.schedule())
                .compose(this.handel())
                .subscribe(object : WObserver<BaseModel<UploadVO>>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // The loading dialog opens when the request is subscribed and is cancelled
                        // in both failed and success, so each outcome closes it.
                        LoadingDialog.make(this@RecommendLicenceActivity).setMessage("").show()
                    }

                    override fun failed(throwable: Throwable?) {
                        LoadingDialog.cancel()
                        showMsg(throwable?.message)
                    }

                    override fun success(t: BaseModel<UploadVO>?) {
                        LoadingDialog.cancel()
                        // A null response or null data leaves the map unchanged; otherwise the
                        // server path overwrites any earlier value for this key, so re-picking an
                        // image replaces it.
                        t?.data?.apply {
                            map?.put(key, this.path)
                        }

                    }
                })
    }

    /**
     * Checks run in the order front, back, licence, and the first empty value stops with its
     * message, so at most one message shows per tap.
     */
    private fun commit() {
        if (TextUtils.isEmpty(map!!["idcard_front"])) {
            showMsg("请上传法人身份证人面照")
            return
        }
        if (TextUtils.isEmpty(map!!["idcard_back"])) {
            showMsg("请上传法人身份证国徽照")
            return
        }
        if (TextUtils.isEmpty(map!!["licence"])) {
            showMsg("请上传营业执照")
            return
        }
        println(map.toString())
        // The same HashMap is passed on as a Serializable extra, carrying any other entries it
        // arrived with.
        startActivity(Intent(this, RecommendStoreActivity::class.java).putExtra("data", map))
    }

    /**
     * Called for strings posted on the "recommend" tag; any value other than "success" is ignored.
     */
    @Subscribe(tags = [Tag("recommend")])
    fun recommendStatus(event: String) {
        if (event == "success") {
            finish()
        }
    }
}
