/*
 * Opens InviteActivity twice from the VIP tab of MainActivity: from the invite button for member
 * posters and from the goods entry for goods posters. It checks the thumbnails, the preview image
 * with its layer, and that each shown poster asks the server once for the user's layer with the
 * login token and its post id. Saving and both WeChat shares reuse the pictures and wechatAnswers
 * helpers from GoodsDetailTest.
 */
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

import static com.mivavel.pdd.goods.GoodsDetailTest.layout;
import static com.mivavel.pdd.goods.GoodsDetailTest.pictures;
import static com.mivavel.pdd.goods.GoodsDetailTest.wechatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Invite and goods posters, opened from the VIP centre. */
public class InviteTest extends AppTestCase {
    /**
     * Path under which the test server records each layer request.
     */
    private static final String LAYER = "/wechat/center.poster/upgrade";

    @Test
    public void postersPreviewDownloadAndShare() {
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs(); // as on a device
        // The token returned by login must be the one sent with each layer request.
        String token = login("oVip0002");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.radio_vip).performClick();
        idle();
        main.findViewById(R.id.btn_invite).performClick();
        InviteActivity invite = (InviteActivity) launchNext(main);
        RecyclerView thumbs = invite.findViewById(R.id.rv_invite);
        // Two thumbnails. The first is previewed at once, which makes the first layer request.
        waitUntil("invite posters", () -> thumbs.getAdapter().getItemCount() == 2);
        assertTrue(texts(invite.findViewById(R.id.title_bar)).contains("邀请会员"));
        ImageView preview = invite.findViewById(R.id.iv_bg), layer = invite.findViewById(R.id.iv_content);
        waitUntil("preview", () -> layout(invite) && preview.getDrawable() != null && layer.getDrawable() != null);
        // Tapping the second thumbnail previews poster 2 and makes the second request.
        thumbs.getChildAt(1).performClick();
        // the user's own layer, one request per shown poster, from the server behind base_url
        waitUntil("second layer asked", () -> server.requests(LAYER).size() == 2);
        // Requests are in the order the posters were shown: index 0 carries post id 1 and index 1
        // carries post id 2.
        for (int i = 0; i < 2; i++) {
            assertEquals(token, server.requests(LAYER).get(i).get("token"));
            assertEquals(String.valueOf(i + 1), server.requests(LAYER).get(i).get("postid"));
        }

        int before = pictures().size();
        invite.findViewById(R.id.btn_download).performClick();
        waitUntil("poster saved", () -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, pictures().size());
        invite.findViewById(R.id.btn_session).performClick();
        // The share reaches WeChat only after the image is prepared, so the check is polled rather
        // than made once.
        waitUntil("shared to chat", () -> wechatAnswered());
        invite.findViewById(R.id.btn_circle).performClick();
        waitUntil("shared to moments", () -> wechatAnswered());

        main.findViewById(R.id.ll_sale_goods).performClick();
        InviteActivity goods = (InviteActivity) launchNext(main);
        RecyclerView goodsThumbs = goods.findViewById(R.id.rv_invite);
        waitUntil("goods posters", () -> goodsThumbs.getAdapter().getItemCount() == 1);
        // Only the newest layer request is checked; the goods screen's single poster asks with
        // post id 3.
        waitUntil("goods layer asked", () -> "3".equals(server.requests(LAYER).get(server.requests(LAYER).size() - 1).get("postid")));
        assertTrue(texts(goods.findViewById(R.id.title_bar)).contains("推荐商品"));
    }

    private boolean wechatAnswered() {
        // The peek guards wechatAnswers, which asserts that a started activity exists and consumes
        // it.
        return org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null && wechatAnswers().isFinishing();
    }
}
