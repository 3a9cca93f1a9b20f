/*
 * Covers the Material tab for a VIP user. The @Before method logs in, waits for the located city's
 * Snatch list, switches to the tab and waits until the first material group shows DESSERT, leaving
 * main and rv ready for each test. The tests copy text, save a post's poster and pictures, browse
 * its images and switch group tabs. They also check that a bottom scroll or a quick switch back
 * during a group's load adds or mixes in no items, and that a city change and a pull refresh
 * reload the list.
 */
package com.mivavel.pdd.goods;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.mivavel.pdd.AppTestCase;
import com.mivavel.pdd.R;
import com.mivavel.pdd.activity.MainActivity;
import com.mivavel.pdd.pojos.CityData;
import com.mivavel.pdd.widget.pager.ImageBrowseActivity;
import com.mivavel.pdd.widget.pop.PosterPopView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import static com.mivavel.pdd.goods.GoodsDetailTest.pictures;
import static com.mivavel.pdd.goods.GoodsDetailTest.row;
import static com.mivavel.pdd.goods.GoodsDetailTest.shown;
import static com.mivavel.pdd.goods.GoodsDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Material tab of a grade-2 member. */
public class MaterialTest extends AppTestCase {
    /**
     * Post texts the test server returns; row matches these whole texts.
     */
    private static final String HOTPOT = "双人火锅套餐限时89元，四人餐169元，春熙路店可用！";
    private static final String DESSERT = "招牌甜品免费领，每人一份，先到先得。";
    private static final String FOOT = "下班后来一场90分钟足浴，放松一下吧。";
    private MainActivity main;
    private RecyclerView rv;

    @Before
    public void openMaterialTab() {
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs(); // as on a device
        login("oVip0002");
        main = launch(MainActivity.class);
        RecyclerView snatch = main.findViewById(R.id.rv_snatch);
        // More than two items in the Snatch list marks the located city's goods as loaded before
        // the tab is switched.
        waitUntil("located city", () -> snatch.getAdapter() != null && snatch.getAdapter().getItemCount() > 2);
        main.findViewById(R.id.radio_material).performClick();
        idle();
        rv = main.findViewById(R.id.rv_material);
        waitUntil("first group's materials", () -> rv.getAdapter() != null && row(main, rv, DESSERT) != null);
    }

    @Test
    public void materialsCopySaveShowPosterAndBrowse() {
        TabLayout tabs = main.findViewById(R.id.tab_material);
        // Two groups; the first group's list holds two posts, HOTPOT and DESSERT.
        assertEquals(2, tabs.getTabCount());
        assertEquals("每日爆款", tabs.getTabAt(0).getText());
        assertEquals(2, rv.getAdapter().getItemCount());
        View hotpot = row(main, rv, HOTPOT);
        // The row's texts are also the failure message.
        assertTrue(texts(hotpot).toString(), texts(hotpot).contains("平台官方"));

        int before = pictures().size();
        hotpot.findViewById(R.id.btn_poster).performClick();
        waitUntil("poster", () -> shown(PosterPopView.class) != null);
        shown(PosterPopView.class).getContentView().findViewById(R.id.btn_download).performClick();
        waitUntil("poster saved", () -> "下载成功，请到相册查看".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, pictures().size());
        // Saving the poster also copies the post's text to the clipboard.
        assertEquals(HOTPOT, clip());

        hotpot.findViewById(R.id.btn_pic).performClick();
        // Saving the pictures ends in a dialog that offers to post them; the wait reads its
        // message view.
        waitUntil("pictures saved", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(android.R.id.message) != null
                    && "素材下载完毕，是否去发朋友圈？".equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        // Both pictures of the post are saved, under these file names.
        assertTrue(pictures().containsAll(Arrays.asList("mat-1a.png.jpg", "mat-1b.png.jpg")));

        row(main, rv, DESSERT).findViewById(R.id.btn_text).performClick();
        assertEquals(DESSERT, clip());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) row(main, rv, HOTPOT).findViewById(R.id.photo_view)).getChildAt(1).performClick();
        // Tapping the second image opens the browser on it, so the index reads 2 of 2.
        ImageBrowseActivity browse = (ImageBrowseActivity) launchNext(main);
        assertEquals("2/2", text(browse, R.id.tv_index));

        // The second group's list holds a single post.
        tabs.getTabAt(1).select();
        waitUntil("second group", () -> row(main, rv, FOOT) != null);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void bottomScrollWhileAGroupLoadsAddsNothingTwice() {
        ((TabLayout) main.findViewById(R.id.tab_material)).getTabAt(1).select();
        // the old list scrolled to its end before the new group's first page answers
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 150);
        rv.scrollBy(0, 100000);
        waitUntil("second group", () -> row(main, rv, FOOT) != null);
        // settle lets any late page answer arrive before the count is read; a single item means
        // nothing was added twice.
        settle();
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void switchingBackBeforeTheOtherGroupAnswersShowsOnlyThisGroup() {
        TabLayout tabs = main.findViewById(R.id.tab_material);
        // The tab's tag is the group id sent with each list request.
        Object first = tabs.getTabAt(0).getTag();
        // Requests made before the switch are skipped, so only the reload of the first group can
        // match.
        int asked = server.requests("/wechat/friends.show/list").size();
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        waitUntil("this group asked again", () -> server.requests("/wechat/friends.show/list").stream()
                .skip(asked).anyMatch(q -> first.equals(q.get("groupid"))));
        settle();
        // Two items and no FOOT row mean that the second group's late answer was dropped.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(null, row(main, rv, FOOT));
    }

    @Test
    public void listFollowsCityChangeAndRefresh() {
        CityData city = new CityData();
        city.setCityid("500100");
        city.setName("重庆");
        RxBus.get().post("city", city); // as CityActivity posts a picked open city
        // HOTPOT gone and DESSERT shown means the list now holds the other city's materials.
        waitUntil("重庆's materials", () -> row(main, rv, HOTPOT) == null && row(main, rv, DESSERT) != null);
        assertEquals(1, rv.getAdapter().getItemCount());

        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);
        refresh.setRefreshing(true);
        // The pull is faked: the spinner is set and the private listener field is called through
        // reflection.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // The spinner is cleared when the reload ends.
        waitUntil("refreshed", () -> !refresh.isRefreshing());
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(null, row(main, rv, HOTPOT));
    }

    private String clip() {
        // Reads the first item of the primary clip; fails if nothing has been copied.
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }
}
