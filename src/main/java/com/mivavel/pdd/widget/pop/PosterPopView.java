/*
 * Popup that previews a poster image and offers three actions on it: save it to the gallery, share
 * it to a WeChat chat, or share it to WeChat Moments. Callers pass the image bytes with setContent
 * and the text with setText. Both values are kept in fields that the click handlers read later.
 * Every action first copies the text to the clipboard and then uses the bytes. Sharing goes
 * through WXTool, which sets up the WX singleton when needed.
 */
package com.mivavel.pdd.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mivavel.pdd.R;
import com.mivavel.pdd.utils.ClipBoardUtils;
import com.mivavel.pdd.utils.DisplayUtil;
import com.mivavel.pdd.utils.PictureDownloadManager;
import com.mivavel.pdd.utils.RxHelper;
import com.mivavel.pdd.utils.WObserver;
import com.mivavel.pdd.wx.WXTool;

import org.jetbrains.annotations.NotNull;

/**
 * 生成海报弹框
 */
public class PosterPopView extends BasePopWindow {

    private ImageView iv;
    private ImageButton btnSession,btnCircle,btnDownload;
    private byte[] bytes ;
    private String text;

    public PosterPopView(Context mContext) {
        super(mContext);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height follows the content. Width is the screen width minus the pixel amount dip2Px
        // returns for 120, which leaves a margin on both sides.
        setWidth(DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2Px(120.0F, mContext));
    }

    @Override
    public int getLayout() {
        return R.layout.pop_poster;
    }

    @Override
    public void initView() {

    }

    @Override
    public void findViews(View v) {
        iv = v.findViewById(R.id.iv_poster);
        btnSession = v.findViewById(R.id.btn_session);
        btnCircle =  v.findViewById(R.id.btn_circle);
        btnDownload = v.findViewById(R.id.btn_download);

        // The save result passes through RxHelper's schedule transformer into a WObserver, whose
        // success callback shows the toast, and its failure callback the failure.
        btnDownload.setOnClickListener(v1 -> {
            ClipBoardUtils.clipToClipBoard(getContext(), text);
            PictureDownloadManager.INSTANCE.save(getContext(), bytes)
                    .compose(RxHelper.INSTANCE.schedule()).subscribe(new WObserver<String>() {
                @Override
                public void success(@NotNull String s) {
                    Toast.makeText(getContext(), "下载成功，请到相册查看",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void failed(@NotNull Throwable e) {
                    Toast.makeText(getContext(), "下载失败",Toast.LENGTH_SHORT).show();
                }
            });
        });

        btnSession.setOnClickListener(v1 -> {
            ClipBoardUtils.clipToClipBoard(getContext(), text);
            WXTool.shareImgToSession(getContext(),bytes);
        });
        btnCircle.setOnClickListener(v1 -> {
            ClipBoardUtils.clipToClipBoard(getContext(), text);
            WXTool.shareImgToCircle(getContext(),bytes);
        });

    }

    public PosterPopView setContent(byte[] bytes){
        // iv is only assigned in findViews, so this must run after the layout has been bound. The
        // same byte array is later handed to the save and share handlers.
        Glide.with(getContext()).load(bytes).into(iv);
        this.bytes = bytes;
        return this;
    }

    public PosterPopView setText(String text){
        this.text = text;
        return this;
    }
}
