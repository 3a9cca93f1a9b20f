package com.mivavel.pdd.goods;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.mivavel.pdd.AppTestCase;
import com.mivavel.pdd.R;
import com.mivavel.pdd.activity.InviteActivity;
import com.mivavel.pdd.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.mivavel.pdd.goods.GoodsDetailJobTest.layout;
import static com.mivavel.pdd.goods.GoodsDetailJobTest.pictures;
import static com.mivavel.pdd.goods.GoodsDetailJobTest.wechatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 18: invite and goods posters, opened from the VIP centre. */
public class InviteJobTest extends AppTestCase {

    @Test
    public void postersPreviewDownloadAndShare() {
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs(); // as on a device
        login("oVip0002");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.radio_vip).performClick();
        idle();
        main.findViewById(R.id.btn_invite).performClick();
        InviteActivity invite = (InviteActivity) launchNext(main);
        RecyclerView thumbs = invite.findViewById(R.id.rv_invite);
        waitUntil("invite posters", () -> thumbs.getAdapter().getItemCount() == 2);
        assertTrue(texts(invite.findViewById(R.id.title_bar)).contains("邀请会员"));
        ImageView preview = invite.findViewById(R.id.iv_bg);
        waitUntil("preview", () -> layout(invite) && preview.getDrawable() != null);
        thumbs.getChildAt(1).performClick();

        int before = pictures().size();
        invite.findViewById(R.id.btn_download).performClick();
        waitUntil("poster saved", () -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, pictures().size());
        invite.findViewById(R.id.btn_session).performClick();
        waitUntil("shared to chat", () -> wechatAnswered());
        invite.findViewById(R.id.btn_circle).performClick();
        waitUntil("shared to moments", () -> wechatAnswered());

        main.findViewById(R.id.ll_sale_goods).performClick();
        InviteActivity goods = (InviteActivity) launchNext(main);
        RecyclerView goodsThumbs = goods.findViewById(R.id.rv_invite);
        waitUntil("goods posters", () -> goodsThumbs.getAdapter().getItemCount() == 1);
        assertTrue(texts(goods.findViewById(R.id.title_bar)).contains("推荐商品"));
    }

    private boolean wechatAnswered() {
        return org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null && wechatAnswers().isFinishing();
    }
}
