/*
 * Shows a horizontal strip of poster thumbnails for the mode passed in the launching intent, and
 * previews the selected poster as a cover image over a server-rendered image. onCreate sets the
 * layout and reads the mode, then initView wires the title, the list and three buttons before
 * calling getData. The selected poster is held in vo, which only config sets. The download button
 * and both share buttons read vo and do nothing while it is null. Download and share both fetch
 * the final poster bytes with the session token and show a loading dialog for the request.
 */
package com.mivavel.pdd.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.alnorio.widget.loading.dialog.LoadingDialog
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.InviteImageAdapter
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.net.BaseNet
import com.mivavel.pdd.pojos.PosterVo
import com.mivavel.pdd.utils.PictureDownloadManager
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import com.mivavel.pdd.widget.TitleBar
import com.mivavel.pdd.wx.WXTool

import io.reactivex.disposables.Disposable

class InviteActivity : BaseActivity() {

    /**
     * Default mode, replaced in onCreate before initView reads it; it drives both the title and
     * the getPosters request.
     */
    private var type: String = "invite"
    private var adapter: InviteImageAdapter? = null
    /**
     * Poster selected last; null until the first list loads or an item is tapped.
     */
    private var vo: PosterVo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite)
        // Must run before initView, because initView and getData both read type.
        type = intent.getStringExtra("type")
        initView()
    }

    private fun initView() {
        // Pads the title container by the status bar height so the title sits below the status
        // bar.
        findViewById<FrameLayout>(R.id.fl_title).setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        findViewById<TitleBar>(R.id.title_bar).setOnBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Any type other than these two leaves the title bar's own default title.
        when (type) {
            "invite" -> {
                findViewById<TitleBar>(R.id.title_bar).setTitle("邀请会员")
            }
            "promotion" -> {
                findViewById<TitleBar>(R.id.title_bar).setTitle("推荐商品")
            }
        }
        findViewById<RecyclerView>(R.id.rv_invite).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapter = InviteImageAdapter()
        findViewById<RecyclerView>(R.id.rv_invite).adapter = adapter
        // Tapping a thumbnail makes it the selected poster and reloads both preview images.
        adapter?.setOnItemClickListener(object : OnItemClickListener<PosterVo> {
            override fun click(vo: PosterVo?, position: Int) {
                config(vo)
            }
        })
        findViewById<ImageButton>(R.id.btn_circle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                share(2)
            }
        })
        findViewById<ImageButton>(R.id.btn_session).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                share(1)
            }
        })
        findViewById<ImageButton>(R.id.btn_download).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getPosterFile()
            }
        })

        // Called last so that the adapter already exists when the result arrives.
        getData()
    }

    /**
     * On success the adapter contents are replaced and, when the list is non-empty, the first
     * poster is selected so the preview is filled after loading. A null body or null data skips
     * all of this, and a failure is ignored.
     */
    private fun getData() {
        Apis.service.getPosters(type)
            .compose(RxHelper.schedule())
            .compose(handel())
            .subscribe(object : WObserver<BaseModel<List<PosterVo>>>() {
                override fun success(t: BaseModel<List<PosterVo>>?) {
                    t?.data?.run {
                        adapter?.refresh(this)
                        if (isNotEmpty()) {
                            config(this[0])
                        }
                    }
                }

                override fun failed(throwable: Throwable?) {
                }

            })
    }

    private fun config(vo: PosterVo?) {
        this.vo = vo
        Glide.with(this)
            .load(vo?.cover)
            .into(findViewById<ImageView>(R.id.iv_bg))
        // The foreground image is built from the session token and the poster id, so it is
        // requested per user and per poster, from getRealPoster's host with the base_url setting.
        Glide.with(this)
            .load(BaseNet.withBaseUrl("${Apis.DOMAIN}/wechat/center.poster/upgrade?token=${BaseNet.getTokenStr()}&postid=${vo?.id}"))
            .into(findViewById<ImageView>(R.id.iv_content))
    }


    /**
     * Does nothing when no poster is selected. The response body's bytes are passed to
     * PictureDownloadManager.save inside flatMap, so the observer only sees the result of the save
     * step.
     */
    private fun getPosterFile() {
        vo?.also {
            Apis.service.getRealPoster(BaseNet.getTokenStr(), it.id)
                .flatMap { PictureDownloadManager.save(this, it.bytes()) }
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<String>() {
                    // The dialog opens on subscription and is closed in both success and failed.
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        LoadingDialog.make(this@InviteActivity)
                            .setMessage("图片下载中")
                            .show()
                    }

                    override fun success(t: String?) {
                        LoadingDialog.cancel()
                        showMsg("图片保存成功")
                    }

                    override fun failed(throwable: Throwable?) {
                        LoadingDialog.cancel()
                        // Shows the error's message, which may be null.
                        showMsg(throwable?.message)
                    }

                })
        }
    }

    // type: 1 shares to a WeChat session, 2 to the WeChat moments
    private fun share(type: Int) {
        // Also a no-op when nothing is selected. The body is read into one byte array in map and
        // handed to WXTool whole.
        vo?.also {
            Apis.service.getRealPoster(BaseNet.getTokenStr(), it.id)
                .map { it.bytes() }
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<ByteArray>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        LoadingDialog.make(this@InviteActivity)
                            .setMessage("")
                            .show()
                    }

                    override fun success(t: ByteArray?) {
                        LoadingDialog.cancel()
                        // This type is the method parameter, which shadows the activity field. Any
                        // value other than 1 or 2 only closes the dialog without sharing.
                        when (type) {
                            1 -> {
                                WXTool.shareImgToSession(this@InviteActivity, t)
                            }
                            2 -> {
                                WXTool.shareImgToCircle(this@InviteActivity, t)
                            }
                        }
                    }

                    override fun failed(throwable: Throwable?) {
                        LoadingDialog.cancel()
                        showMsg(throwable?.message)
                    }

                })
        }
    }
}
