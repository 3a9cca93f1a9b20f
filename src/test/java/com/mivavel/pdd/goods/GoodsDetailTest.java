/*
 * Exercises the goods detail screen against the test server: buying through the PopDetailBuy
 * popup, the buy button's look for each sales status, the pre-sale reminder, and saving and
 * sharing the PosterPopView poster. A screen is reached either from the Snatch list on
 * MainActivity or directly by detail(gid). Rows are found by their text after layout forces the
 * list rows to exist as views. The static helpers pictures, text, layout, row, shown and
 * wechatAnswers are imported by InviteTest and MaterialTest too, so a change to them affects those
 * tests.
 */
package com.mivavel.pdd.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivavel.pdd.AppTestCase;
import com.mivavel.pdd.R;
import com.mivavel.pdd.activity.GoodsDetailActivity;
import com.mivavel.pdd.activity.MainActivity;
import com.mivavel.pdd.widget.pop.PopDetailBuy;
import com.mivavel.pdd.widget.pop.PosterPopView;
import com.mivavel.pdd.wx.WXCallbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods detail and buying, reminders and the goods poster on GoodsDetailActivity. */
public class GoodsDetailTest extends AppTestCase {

    /**
     * Runs before every test, so any poster save finds the directory in place.
     */
    @Before
    public void gallery() {
        // a device's shared storage has DCIM; the app makes DCIM/Camera in it
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
    }

    @Test
    public void buyChosenSpecAndNumberFromBalanceOpensOrders() {
        login("oMgr0003");
        MainActivity main = launch(MainActivity.class);
        RecyclerView snatch = main.findViewById(R.id.rv_snatch);
        // row lays the screen out on every poll, so rows that the adapter fills later become
        // visible to the search.
        waitUntil("goods rows", () -> row(main, snatch, "双人火锅套餐") != null);
        row(main, snatch, "双人火锅套餐").performClick();
        GoodsDetailActivity detail = (GoodsDetailActivity) launchNext(main);
        RecyclerView rv = detail.findViewById(R.id.rv_detail);
        // All three must hold in the same poll: seven items, a recommended goods row, and the
        // first item showing this goods' title.
        waitUntil("header and recommendations", () -> rv.getAdapter().getItemCount() == 7 && row(detail, rv, "青城山周末一日游") != null
                && texts(rv.getChildAt(0)).contains("双人火锅套餐"));
        assertTrue(texts(rv.getChildAt(0)).containsAll(Arrays.asList("￥89.00", "已售120份", "无需预约，到店出示核销码")));
        assertEquals("立即抢购", text(detail, R.id.tv_rob));

        detail.findViewById(R.id.ll_buy).performClick();
        // popup waits until the latest popup window is a showing PopDetailBuy, then returns its
        // content view.
        View pop = popup(PopDetailBuy.class);
        pop.findViewById(R.id.btn_buy).performClick();
        // Buying before a spec is picked is refused with a toast.
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) pop.findViewById(R.id.fl_spec_1)).getChildAt(1).performClick(); // 四人餐
        // The price follows the chosen spec.
        assertEquals("￥169.00", text(pop, R.id.tv_price));
        pop.findViewById(R.id.tv_plus).performClick();
        assertEquals("2", text(pop, R.id.tv_number));
        CheckBox deduct = pop.findViewById(R.id.cb_deduct);
        // The checkbox text shows the balance; for a user without balance the box is hidden, as
        // the next test checks.
        assertEquals("使用余额抵扣（余额￥560.00）", deduct.getText().toString());
        deduct.performClick();
        pop.findViewById(R.id.btn_buy).performClick();

        // After a purchase the detail screen finishes and MainActivity checks its order tab.
        waitUntil("bought", () -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(detail.isFinishing());
        assertTrue(((RadioButton) main.findViewById(R.id.radio_order)).isChecked());
        RecyclerView orders = main.findViewById(R.id.rv_order);
        // four-person meal at the member price 149.00, two of them, paid from the balance
        waitUntil("the new order listed", () -> row(main, orders, "x2") != null);
        assertTrue(texts(row(main, orders, "x2")).containsAll(Arrays.asList("双人火锅套餐", "￥298.00")));
        // Worked numbers: a balance of 560.00 minus 2 × 149.00 = 298.00 leaves 262.00 in the
        // server account.
        assertEquals("262.00", server.userInfo("oMgr0003").getAsJsonObject("account").get("balance").getAsString());
    }

    @Test
    public void refusedAndUnpaidOrdersShowTheMessage() {
        login("oUser0001");
        GoodsDetailActivity detail = detail("2");
        detail.findViewById(R.id.ll_buy).performClick();
        View pop = popup(PopDetailBuy.class);
        // The balance box only shows when there is a balance.
        assertEquals(View.GONE, pop.findViewById(R.id.cb_deduct).getVisibility()); // no balance
        // One tap makes the count 2, as the first test shows, so two taps make it 3. That is over
        // the per-order limit, which the server rather than the popup enforces.
        pop.findViewById(R.id.tv_plus).performClick();
        pop.findViewById(R.id.tv_plus).performClick();
        pop.findViewById(R.id.btn_buy).performClick();
        waitUntil("server refusal", () -> "每单限购2份".equals(ShadowToast.getTextOfLatestToast()));

        // The reopened popup buys with its default count, passes the limit and asks WeChat Pay.
        detail.findViewById(R.id.ll_buy).performClick();
        popup(PopDetailBuy.class).findViewById(R.id.btn_buy).performClick();
        // peek leaves the started intent in place for wechatAnswers, which consumes it.
        waitUntil("WeChat Pay asked", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The callback screen built from the pay request reports a failure, which the app shows as
        // the toast below.
        wechatAnswers();
        idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A failed payment leaves the detail screen open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void buyButtonFollowsSalesStatus() {
        // gid -> status: 5 sold out (0), 6 closed (3), 4 not open (1), 2 nearly sold out (4), 1 on sale (2)
        String[][] cases = {
                {"5", "已售罄", "false", "", "分享赚15.00元"},
                {"6", "抢购结束", "false", "", "分享赚4.00元"},
                {"4", "提醒我", "true", "", "分享赚20.00元"},
                {"2", "立即抢购", "true", "即将售罄", "分享赚6.00元"},
                {"1", "立即抢购", "true", "", "分享赚18.00元"},
                {"3", "立即抢购", "true", "", "分享赚钱"}}; // no profit: the layout's text stays
        // Each gid launches its own detail screen. c[0] is passed as the assertion message, so a
        // failure names the goods.
        for (String[] c : cases) {
            GoodsDetailActivity d = detail(c[0]);
            assertEquals(c[0], c[1], text(d, R.id.tv_rob));
            assertEquals(c[0], Boolean.parseBoolean(c[2]), d.findViewById(R.id.ll_buy).isEnabled());
            TextView soldOut = d.findViewById(R.id.tv_sold_out);
            // A hidden label counts as empty, so only a visible label must match.
            assertEquals(c[0], c[3], soldOut.getVisibility() == View.VISIBLE ? soldOut.getText().toString() : "");
            assertEquals(c[0], c[4], text(d, R.id.tv_poster));
        }
    }

    @Test
    public void remindMeSetsTheReminderAndReloads() {
        login("oUser0001");
        // Goods 4 is not open for sale yet, so tapping buy sets a reminder instead of buying.
        GoodsDetailActivity d = detail("4");
        d.findViewById(R.id.ll_buy).performClick();
        // The button text changes only after the server answers, so the toast is read after this
        // wait.
        waitUntil("reminded", () -> "已提醒".equals(text(d, R.id.tv_rob)));
        assertEquals("设置成功，开售前将提醒您", ShadowToast.getTextOfLatestToast());
        // Once the reminder is set, the buy area is disabled.
        assertFalse(d.findViewById(R.id.ll_buy).isEnabled());
    }

    @Test
    public void posterIsSavedToTheGalleryAndShared() {
        login("oVip0002");
        GoodsDetailActivity d = detail("1");
        d.findViewById(R.id.tv_poster).performClick();
        View pop = popup(PosterPopView.class);
        // Counting before and after tolerates pictures that earlier steps left behind.
        int before = pictures().size();
        pop.findViewById(R.id.btn_download).performClick();
        waitUntil("saved", () -> "下载成功，请到相册查看".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, pictures().size());
        // The save also registers the picture with the media store, which shows up as an insert
        // under the external images URI.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().stream()
                .anyMatch(s -> s.getUri().toString().startsWith("content://media/external/images")));

        pop.findViewById(R.id.btn_session).performClick();
        // Each share button starts a WeChat request; wechatAnswers consumes it, and the callback
        // screen finishes itself.
        assertTrue(wechatAnswers().isFinishing());
        pop.findViewById(R.id.btn_circle).performClick();
        assertTrue(wechatAnswers().isFinishing());
    }

    // ---- helpers shared by this package's tests

    private GoodsDetailActivity detail(String gid) {
        // as the goods rows start it
        GoodsDetailActivity d = launch(GoodsDetailActivity.class, new Intent(app, GoodsDetailActivity.class).putExtra("gid", gid));
        RecyclerView rv = d.findViewById(R.id.rv_detail);
        // layout(d) always returns true and is placed first only for its side effect. It lays the
        // screen out so that the first row exists with more than three texts.
        waitUntil("detail of " + gid, () -> layout(d) && rv.getChildCount() > 1 && texts(rv.getChildAt(0)).size() > 3);
        return d;
    }

    /** The gallery pictures the app saved (DCIM/Camera), non-empty files only. */
    static List<String> pictures() {
        // The filter keeps only non-empty files. listFiles returns null when the directory is
        // missing, and that gives an empty list.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles(f -> f.length() > 0);
        List<String> names = new ArrayList<>();
        if (files != null) for (File f : files) names.add(f.getName());
        return names;
    }

    /**
     * Reads a TextView in an activity; the overload below reads one inside a popup's content view.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lays the screen out on a tall phone so list rows exist as views. */
    static boolean layout(Activity a) {
        // Measures and lays out the decor view at exactly 1080 by 6000 pixels, tall enough that
        // the RecyclerViews create views for rows past a normal screen. Returning true lets the
        // call sit inside a wait condition.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        return true;
    }

    /** The list row showing exactly this text, null if none. */
    static View row(Activity a, RecyclerView rv, String text) {
        layout(a);
        // Matches a whole text of the row, not a substring, and returns the first matching row.
        // Rows that are not laid out are not children and are missed.
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        return null;
    }

    /** The popup on screen if it is of this type, else null. */
    static PopupWindow shown(Class<? extends PopupWindow> type) {
        // Only the latest popup is checked, so an older popup of the wanted type that is still
        // showing is not found.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return type.isInstance(p) && p.isShowing() ? p : null;
    }

    private View popup(Class<? extends PopupWindow> type) {
        // shown is called again after the wait, so the returned view belongs to the popup present
        // at that moment.
        waitUntil(type.getSimpleName(), () -> shown(type) != null);
        return shown(type).getContentView();
    }

    /** WeChat (the SDK stand-in) answers the last request by starting the app's WXEntryActivity. */
    static Activity wechatAnswers() {
        // Consumes the next started activity, so each call needs a fresh request.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(answer);
        assertEquals("com.mivavel.pdd.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        // The request intent is copied and redirected to WXCallbackActivity, keeping its extras
        // and action, then created.
        return Robolectric.buildActivity(WXCallbackActivity.class,
                new Intent(answer).setClass(RuntimeEnvironment.getApplication(), WXCallbackActivity.class)).create().get();
    }
}
