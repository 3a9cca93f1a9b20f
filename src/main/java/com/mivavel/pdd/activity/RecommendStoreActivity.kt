/*
 * Lets a user build a store recommendation from a logo, a storefront photo and a grid of store
 * photos, then submits it together with the fields received in the launching intent. The intent's
 * string map is the shared state. initData fills the views from it. Single-image picks upload at
 * once and write the returned server path back under "cover" or "plist_door". commit uploads the
 * grid photos into "plist[i]" keys before sending the whole map. While editing, the grid list
 * keeps a placeholder entry last that acts as the add button, and every change removes it, appends
 * images and re-adds it.
 */
package com.mivavel.pdd.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent

import com.bumptech.glide.Glide
import com.alnorio.widget.loading.dialog.LoadingDialog
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.hwangjr.rxbus.RxBus
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.DragCallback
import com.mivavel.pdd.adapter.RecommendPicAdapter
import com.mivavel.pdd.adapter.recycler.OnRecyclerItemClickListener
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.UploadVO
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import com.mivavel.pdd.widget.TitleBar

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class RecommendStoreActivity : BaseActivity() {

    var adapter: RecommendPicAdapter? = null
    var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Field values keyed by form name. Uploads write server paths into it, and commit sends it as
     * the request body.
     */
    private var map: HashMap<String, String>? = null
    /**
     * Backing list for the grid, also handed to DragCallback, so drag reorders or deletes act on
     * the same list the click handlers index into.
     */
    var imgs: MutableList<String> = mutableListOf()
    val plus = "android.resource://com.mivavel.pdd/drawable/${R.drawable.store_add_pic}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_store)
        // When the extra is missing, map starts empty and initData fills no view.
        map = intent.getSerializableExtra("data") as HashMap<String, String>? ?: HashMap()
        println(map.toString())
        // initView must run first. initData refreshes the adapter created there and inserts photos
        // ahead of the placeholder initView adds.
        initView()
        initData()
    }

    private fun initData() {
        map ?: return
        // Each image is loaded only when its key holds a non-empty value, so missing keys leave
        // the default view content.
        map!!["cover"].apply {
            if (!isNullOrEmpty()) {
                Glide.with(this@RecommendStoreActivity)
                    .load(this)
                    .into(findViewById<ImageView>(R.id.iv_logo))
            }
        }

        map!!["plist_door"].apply {
            if (!isNullOrEmpty()) {
                Glide.with(this@RecommendStoreActivity)
                    .load(this)
                    .into(findViewById<ImageView>(R.id.iv_face))
            }
        }

        // Each "plist[" entry goes just before the placeholder: remove it, add the photo, add it
        // back. For example, [plus] with two entries a and b becomes [a, b, plus].
        map!!.forEach {
            if (it.key.startsWith("plist[")) {
                imgs.remove(plus)
                imgs.add(it.value)
                imgs.add(plus)
            }
        }

        adapter?.refresh(imgs)
    }

    private fun initView() {
        findViewById<FrameLayout>(R.id.fl_title).setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        findViewById<TitleBar>(R.id.title_bar).setOnBackClickListener {
            finish()
        }

        adapter = RecommendPicAdapter()
        findViewById<RecyclerView>(R.id.rv_store).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rv_store).adapter = adapter

        imgs.add(plus) //添加占位，方便加号图标显示在最后

        adapter?.refresh(imgs)

        var callback = DragCallback(adapter, imgs)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(findViewById<RecyclerView>(R.id.rv_store))
        // Taps and long presses are resolved to view holders by this listener. Dragging itself is
        // driven by itemTouchHelper.
        findViewById<RecyclerView>(R.id.rv_store).addOnItemTouchListener(object : OnRecyclerItemClickListener(findViewById<RecyclerView>(R.id.rv_store)) {
            override fun onItemClick(vh: RecyclerView.ViewHolder) {
                println("item click")
                // Only the placeholder opens the picker. Taps on real photos do nothing.
                val path = imgs[vh.adapterPosition]
                if (path.contains("android.resource://")) {
                    RxGalleryFinal
                        .with(this@RecommendStoreActivity)
                        .image()
                        .multiple()
                        .maxSize(5 - (adapter!!.itemCount))
                        .imageLoader(ImageLoaderType.GLIDE)
                        .subscribe(object : RxBusResultDisposable<ImageMultipleResultEvent>() {
                            override fun onEvent(imageMultipleResultEvent: ImageMultipleResultEvent?) {
                                imageMultipleResultEvent?.result?.let {
                                    // Same remove, append, re-add pattern as initData. A null
                                    // result list, null entries and entries without an
                                    // originalPath are skipped.
                                    imgs.remove(plus)
                                    it.forEach { mediaBean ->
                                        mediaBean?.let {
                                            mediaBean.originalPath?.let {
                                                imgs.add(mediaBean.originalPath)
                                            }
                                        }
                                    }
                                    imgs.add(plus)
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                        }).openGallery()
                }
            }

            override fun onItemLongClick(vh: RecyclerView.ViewHolder) {
                // The last position holds the placeholder, so it is never dragged and stays at the
                // end.
                if (vh.layoutPosition != imgs.size - 1) {
                    itemTouchHelper?.startDrag(vh)
                }
            }
        })
        // DragCallback reports when a drag starts or ends and whether the item is over the delete
        // zone. The zone is shown only during a drag, and its text and background switch between
        // the release-to-delete and drag-here states.
        callback.setDragListener(object : DragCallback.DragListener {
            override fun deleteState(delete: Boolean) {
                if (delete) {
                    findViewById<TextView>(R.id.tv_delete).setBackgroundColor(Color.parseColor("#DBFF453F"))
                    findViewById<TextView>(R.id.tv_delete).text = "放开手指，进行删除"
                } else {
                    findViewById<TextView>(R.id.tv_delete).text = "拖动到此处，进行删除"
                    findViewById<TextView>(R.id.tv_delete).setBackgroundColor(Color.parseColor("#E4FF3B38"))
                }
            }

            override fun dragState(start: Boolean) {
                if (start) {
                    findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                }
            }

        })

        // The picked logo is shown immediately, but map gets "cover" only after its upload
        // succeeds.
        findViewById<ImageView>(R.id.iv_logo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                RxGalleryFinal
                    .with(this@RecommendStoreActivity)
                    .image()
                    .radio()
                    .imageLoader(ImageLoaderType.GLIDE)
                    .subscribe(object : RxBusResultDisposable<ImageRadioResultEvent>() {
                        override fun onEvent(imageRadioResultEvent: ImageRadioResultEvent?) {
                            if (imageRadioResultEvent != null) {
                                imageRadioResultEvent.result?.apply {
                                    Glide.with(this@RecommendStoreActivity).load(originalPath).into(findViewById<ImageView>(R.id.iv_logo))
                                    upload(originalPath, "cover")
                                }
                            }
                        }
                    })
                    .openGallery()
            }

        })

        // Same flow as the logo, storing the uploaded storefront path under "plist_door".
        findViewById<ImageView>(R.id.iv_face).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                RxGalleryFinal
                    .with(this@RecommendStoreActivity)
                    .image()
                    .radio()
                    .imageLoader(ImageLoaderType.GLIDE)
                    .subscribe(object : RxBusResultDisposable<ImageRadioResultEvent>() {
                        override fun onEvent(imageRadioResultEvent: ImageRadioResultEvent?) {
                            if (imageRadioResultEvent != null) {
                                imageRadioResultEvent.result?.apply {
                                    Glide.with(this@RecommendStoreActivity).load(originalPath).into(findViewById<ImageView>(R.id.iv_face))
                                    upload(originalPath, "plist_door")
                                }
                            }
                        }
                    })
                    .openGallery()
            }

        })

        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            commit()
        }
    }

    /**
     * Compresses the file, wraps it as multipart and uploads it, with a loading dialog shown while
     * the request runs. On success the returned server path is stored under key. On failure the
     * message is shown and map is left as it was.
     */
    fun upload(path: String, key: String) {
        Observable.just(path)
            .flatMap {
                return@flatMap picCompress(path)
            }
            .flatMap {
                return@flatMap Apis.service.upload(createMultipart(it))
            }
            .compose(RxHelper.schedule())
            .compose(handel())
            .subscribe(object : WObserver<BaseModel<UploadVO>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    LoadingDialog.make(this@RecommendStoreActivity).setMessage("").show()
                }

                override fun failed(throwable: Throwable?) {
                    LoadingDialog.cancel()
                    showMsg(throwable?.message)
                }

                override fun success(t: BaseModel<UploadVO>?) {
                    LoadingDialog.cancel()
                    t?.data?.apply {
                        map?.put(key, this.path)
                    }
                }
            });
    }

    private fun commit() {
        // Checks run in order: logo, storefront, then photo count. The first missing item is
        // reported and submission stops.
        if (map!!["cover"].isNullOrEmpty()) {
            showMsg("请上传店铺LOGO")
            return
        }

        if (map!!["plist_door"].isNullOrEmpty()) {
            showMsg("请上传店铺门面照")
            return
        }

        // Because the placeholder is counted, only itemCount 4 or 5 passes, meaning 3 or 4 photos.
        if (adapter!!.itemCount < 4) {
            showMsg("请至少上传3张店铺照片")
            return
        }

        if (adapter!!.itemCount > 5) {
            showMsg("最多上传4张店铺照片")
            return
        }

        // The placeholder is dropped here so that only real photos are compressed and uploaded.
        adapter?.datas?.remove(plus)

        // Every photo is compressed and uploaded. toList waits for all results, so the plist keys
        // are written only once every upload has returned, in place of any earlier ones. Index i
        // follows the order of the collected results.
        Observable.fromIterable(adapter?.datas)
            .flatMap {
                return@flatMap picCompress(it)
            }
            .flatMap {
                return@flatMap Apis.service.upload(createMultipart(it))
            }.map {
                return@map it.data
            }.toList().toObservable().map {
                map!!.keys.removeAll { key -> key.startsWith("plist[") }
                for (i in it.indices) {
                    map!!["plist[$i]"] = it[i].path
                }
                return@map map
            }
            .flatMap {
                // The map now holds cover, plist_door, every plist[i] path and the intent's
                // original fields, and it is sent as one request.
                return@flatMap Apis.service.recommendStore(it)
            }
            .compose(RxHelper.schedule())
            .compose(handel())
            .subscribe(object : WObserver<BaseModel<JsonElement>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    LoadingDialog.make(this@RecommendStoreActivity).show()
                }

                override fun failed(throwable: Throwable?) {
                    LoadingDialog.cancel()
                    showMsg(throwable?.message)
                    // The placeholder comes back, so the user can change the photos and commit again.
                    adapter?.datas?.add(plus)
                    adapter?.notifyDataSetChanged()
                }

                override fun success(t: BaseModel<JsonElement>?) {
                    LoadingDialog.cancel()
                    var data = t?.data
                    // Success counts only when data is a JSON array whose first element is 1. Any
                    // other response just closes the dialog.
                    if (data is JsonArray) {
                        if (data.get(0).asInt == 1) {
                            showMsg("提交成功")
                            // Broadcasts a "recommend" event on RxBus so subscribers elsewhere can
                            // react before this screen closes.
                            RxBus.get().post("recommend", "success")
                            finish()
                        }
                    }
                }
            })
    }

}
