/*
 * Runs the screen where the user writes a comment on an item, rates it and attaches pictures. The
 * intent supplies an id and an image path, and that image is shown at the top. A shared list of
 * picture paths always ends with a placeholder entry, and a 4-column grid displays that list.
 * Tapping the placeholder opens a multi-select gallery, and a long press starts a drag that
 * DragCallback reports back through the delete bar. The title-bar menu calls commit, which uploads
 * every picture in the grid (not the placeholder), gathers the returned paths and posts them with the text and rating; the server's
 * message is shown, and an accepted comment closes the screen.
 */
package com.mivavel.pdd.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View

import com.bumptech.glide.Glide
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.CommentPicAdapter
import com.mivavel.pdd.adapter.DragCallback
import com.mivavel.pdd.adapter.recycler.OnRecyclerItemClickListener
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver

import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent

import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable

import kotlinx.android.synthetic.main.activity_comment.*

class CommentActivity : BaseActivity() {
    // Comes from the intent extra "id" and is forced non-null when the comment is posted.
    private var intentId: Long? = null
    private var adapter: CommentPicAdapter? = null
    // The same list instance is handed to DragCallback, so reorders and removals made while
    // dragging, and additions made here, all act on one list.
    private var imgs: MutableList<String> = mutableListOf()
    // Trailing grid item that opens the gallery picker
    private val plus = "android.resource://com.mivavel.pdd/drawable/${R.drawable.comment_add_pic}"
    private var itemTouchHelper: ItemTouchHelper? = null
    private var path: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        initView()
    }

    private fun initView() {
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        title_bar.setOnBackClickListener(View.OnClickListener {
            finish()
        })
        title_bar.setOnTextMenuClickListener(View.OnClickListener {
            println("click")
            commit()
        })
        // getLongExtra falls back to 0 when the extra is absent, so intentId is never null after
        // this line.
        intentId = intent.getLongExtra("id", 0)
        path = intent.getStringExtra("path")
        Glide.with(this)
                .load(path)
                .into(iv_goods)
        adapter = CommentPicAdapter()
        rv_comment.layoutManager = GridLayoutManager(this, 4)
        rv_comment.adapter = adapter
        // Adding the placeholder before the first refresh means the grid starts with only the add
        // tile.
        imgs.add(plus)
        adapter?.refresh(imgs)
        val callback = DragCallback(adapter, imgs)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(rv_comment)
        rv_comment.addOnItemTouchListener(object : OnRecyclerItemClickListener(rv_comment) {
            override fun onItemClick(vh: RecyclerView.ViewHolder) {
                println("item click")
                // Only the placeholder carries the resource scheme, so tapping any other entry
                // does nothing.
                if (imgs[vh.adapterPosition].contains("android.resource://"))
                    RxGalleryFinal
                            .with(this@CommentActivity)
                            .image()
                            .multiple()
                            .maxSize(10 - adapter!!.itemCount)
                            .imageLoader(ImageLoaderType.GLIDE)
                            .subscribe(object : RxBusResultDisposable<ImageMultipleResultEvent>() {
                                override fun onEvent(t: ImageMultipleResultEvent?) {
                                    t?.result?.let {
                                        // The placeholder is taken out and added back after the
                                        // new paths, so it stays last; results with a null
                                        // originalPath are skipped.
                                        imgs.remove(plus)
                                        it.forEach {
                                            it?.originalPath?.let {
                                                imgs.add(it)
                                            }
                                        }
                                        imgs.add(plus)
                                        adapter?.notifyDataSetChanged()
                                    }
                                }

                            })
                            .openGallery()
            }

            override fun onItemLongClick(vh: RecyclerView.ViewHolder) {
                // The last position holds the placeholder, so it can never be dragged or dropped
                // on the delete bar.
                if (vh.layoutPosition != imgs.size - 1)
                    itemTouchHelper?.startDrag(vh)
            }
        })
        callback.setDragListener(object : DragCallback.DragListener {
            // The flag from DragCallback swaps the bar's text and colour between the release
            // prompt and the drag prompt.
            override fun deleteState(delete: Boolean) {
                if (delete) {
                    tv_delete.setBackgroundColor(Color.parseColor("#DBFF453F"))
                    tv_delete.setText("放开手指，进行删除")
                } else {
                    tv_delete.text = "拖动到此处，进行删除"
                    tv_delete.setBackgroundColor(Color.parseColor("#E4FF3B38"))
                }
            }

            // The delete bar is visible only while a drag is in progress.
            override fun dragState(start: Boolean) {
                if (start) {
                    tv_delete.visibility = View.VISIBLE
                } else {
                    tv_delete.visibility = View.GONE
                }
            }
        })
    }

    private fun commit() {
        println("click")
        // Each picture entry (the placeholder left out) is compressed, then uploaded as multipart,
        // and the path in the response data is kept. Because flatMap can merge uploads
        // concurrently, the paths follow completion order rather than grid order.
        adapter?.datas?.filter { it != plus }?.toObservable()
                ?.flatMap {
                    picCompress(it)
                }?.flatMap {
                    Apis.service.upload(
                            createMultipart(it)
                    )
                }
                ?.flatMap {
                    Observable.just(it.data)
                }
                ?.flatMap {
                    Observable.just(it.path)
                }
                ?.toList()
                ?.toObservable()
                ?.flatMap {
                    // The comment request takes the intent id, the typed text, the rating bar's
                    // progress and the collected upload paths.
                    Apis.service.comment(intentId!!, ed_comment.text.toString(), rating_comment.progress, it)
                }
                ?.compose(RxHelper.schedule())
                ?.compose(handel())
                ?.subscribe(object : WObserver<BaseModel<Any>>() {
                    override fun success(t: BaseModel<Any>?) {
                        showMsg(t?.msg)
                        finish()
                    }

                    override fun failed(throwable: Throwable?) {
                        showMsg(throwable?.message)
                    }

                })
    }

}
