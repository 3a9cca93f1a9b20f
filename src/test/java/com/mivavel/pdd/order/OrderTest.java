/*
 * Robolectric tests that drive the Orders tab of MainActivity, the order detail screen and the
 * comment screen for the account oVip0002, while the test server from AppTestCase plays the
 * merchant side. ordersTab signs in and opens the tab. rows lays the order list out at a fixed
 * size and turns each row into one "|"-joined string, and row, tab and most waits build on it.
 * codeDialog tells a newly shown code dialog from the previous one by comparing it with
 * ShadowDialog's latest dialog. server.scan and server.lastKeyword tie each code dialog to what
 * the merchant side redeems.
 */
package com.mivavel.pdd.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivavel.pdd.AppTestCase;
import com.mivavel.pdd.R;
import com.mivavel.pdd.activity.CommentActivity;
import com.mivavel.pdd.activity.GoodsDetailActivity;
import com.mivavel.pdd.activity.MainActivity;
import com.mivavel.pdd.activity.OrderDetailActivity;
import com.mivavel.pdd.widget.TitleBar;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Orders tab, order detail and comment screens of oVip0002 (wait 1000003 x3, passed
 * 1000002, done 1000001 not rated), each reached as the app reaches it from MainActivity's Orders tab.
 */
public class OrderTest extends AppTestCase {

    /** Signs in, opens MainActivity's Orders tab as the app does and waits for the wait list. */
    protected MainActivity ordersTab() {
        // Signing in comes before the launch, so the activity and the Orders tab requests that
        // follow run as this account.
        login("oVip0002");
        MainActivity main = launch(MainActivity.class);
        // Clicking the radio button reaches the tab the way the user does, instead of building the
        // screen directly.
        main.findViewById(R.id.radio_order).performClick();
        // The list loads asynchronously, so this polls. Only a real order row carries the "订单号："
        // prefix; the "暂无数据" placeholder does not.
        waitUntil("the wait list", () -> rows(main).toString().contains("订单号："));
        return main;
    }

    /** Lays the order list out and gives each row's visible texts, joined ("暂无数据" when empty). */
    protected static List<String> rows(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.rv_order);
        List<String> out = new ArrayList<>();
        // Before the list or its adapter exists this returns an empty list, so polling conditions
        // simply fail and try again.
        if (rv == null || rv.getAdapter() == null) return out;
        // An unattached RecyclerView has no children until it is measured and laid out. A
        // 1080×4000 exact box makes it bind every row that fits in that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // A wait row reads, for example, "订单号：1000003|双人火锅套餐|过期时间：2099-12-31
        // 23:59:59|￥447.00|x3|使用", with the button text last.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(String.join("|", texts(rv.getChildAt(i))));
        return out;
    }

    /**
     * Calls rows first so the children exist. i is a child index, which matches the adapter
     * position only because the list is never scrolled here.
     */
    protected static View row(MainActivity main, int i) {
        rows(main);
        return ((RecyclerView) main.findViewById(R.id.rv_order)).getChildAt(i);
    }

    /**
     * The expected prefix of the first row is the only sign that the new tab's data has replaced
     * the old list. The tests use tab 0 for waiting orders, tab 1 for used ones, tab 2 for the
     * passed order and tab 3, which is empty.
     */
    protected void tab(MainActivity main, int i, String firstRow) {
        ((TabLayout) main.findViewById(R.id.tab_order)).getTabAt(i).select();
        waitUntil("tab " + i, () -> rows(main).get(0).startsWith(firstRow));
    }

    /** The write-off code dialog the app shows next (a new one, its QR view present). */
    protected Dialog codeDialog(Dialog before) {
        // getLatestDialog keeps returning the earlier dialog until another one shows, hence the
        // identity check against before. Requiring iv_qr skips any other dialog that shows
        // meanwhile.
        waitUntil("the code dialog", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_qr) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void useTwoThenTheLastOverCodesTheMerchantScans() {
        MainActivity main = ordersTab();
        // the wait tab holds only the live order; the passed one is not there
        assertEquals(1, rows(main).size());
        // The price shown is for all three uses, and the row ends with the 使用 button.
        assertEquals("订单号：1000003|双人火锅套餐|过期时间：2099-12-31 23:59:59|￥447.00|x3|使用", rows(main).get(0));

        // On a wait row btn_red is the 使用 button. With three uses left it opens the count dialog.
        row(main, 0).findViewById(R.id.btn_red).performClick();
        // Runs the main looper so the count dialog is actually shown before it is read.
        idle();
        Dialog count = ShadowDialog.getLatestDialog();
        assertTrue(texts(count.getWindow().getDecorView()).contains("可使用数量：3"));
        TextView picked = count.findViewById(R.id.tv_deal_count);
        // Reducing leaves the count at 1, so the count never drops below one use.
        count.findViewById(R.id.btn_reduce).performClick();
        assertEquals("1", picked.getText().toString());
        // Three adds from 1 would reach 4, but the count stops at 3, the usable quantity.
        for (int i = 0; i < 3; i++) count.findViewById(R.id.btn_add).performClick();
        assertEquals("3", picked.getText().toString());
        // One reduce brings it to 2, so the code is requested for two of the three uses.
        count.findViewById(R.id.btn_reduce).performClick();
        count.findViewById(R.id.btn_confirm).performClick();

        Dialog code = codeDialog(count);
        // The keyword the server issued for this code; the merchant-side scan below redeems it.
        String first = server.lastKeyword();
        // The reminder text counts down to the code's expiry, which shows the dialog's timer has
        // started.
        waitUntil("the countdown", () -> ((TextView) code.findViewById(R.id.tv_remind)).getText().toString().endsWith("秒后失效，失效后请重新生成"));
        // A one-element array so the observer's callback can change a counter that the lambda
        // below reads.
        int[] reloads = {0};
        ((RecyclerView) main.findViewById(R.id.rv_order)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        reloads[0]++;
                    }
                });
        // The merchant side redeems the first code, and the call must succeed.
        assertTrue(server.scan(first));
        // Both are needed: the code dialog closes on confirmation and the list reloads, leaving
        // one use.
        waitUntil("the confirmed code dialog to close and the list to reload", () -> !code.isShowing() && reloads[0] > 0);

        // one use left: the code is asked for at once, no count dialog
        row(main, 0).findViewById(R.id.btn_red).performClick();
        // The previous code dialog is passed as before, because no count dialog was shown in
        // between.
        Dialog last = codeDialog(code);
        // Each request gets a new keyword, so the old, redeemed code is not reused.
        assertNotEquals(first, server.lastKeyword());
        assertTrue(server.scan(server.lastKeyword()));
        // With every use spent the wait tab holds only the empty placeholder.
        waitUntil("the used-up order to leave the wait tab", () -> rows(main).equals(Arrays.asList("暂无数据")));
        tab(main, 1, "订单号：1000003");
        // The used tab now holds 1000003 first and the earlier done order 1000001.
        assertEquals(2, rows(main).size());
        assertFalse(last.isShowing());
    }

    @Test
    public void tabsAndRowActions() {
        MainActivity main = ordersTab();
        tab(main, 2, "订单号：1000002");
        // The passed order has no button, so its row string ends at the quantity.
        assertEquals(Arrays.asList("订单号：1000002|足浴按摩90分钟|过期时间：2024-04-01 00:00:00|￥58.00|x1"), rows(main));
        tab(main, 3, "暂无数据");

        tab(main, 1, "订单号：1000001");
        // A done order that is not yet rated ends with the 评价 button.
        assertTrue(rows(main).get(0).endsWith("|评价"));
        row(main, 0).findViewById(R.id.btn_red).performClick();
        // getNextStartedActivity only reads the intent; no CommentActivity is created here.
        Intent comment = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(1000001L, comment.getLongExtra("id", 0));
        // The comment screen gets a path on the test server's base URL.
        assertTrue(comment.getStringExtra("path").startsWith(server.baseUrl()));

        // Clicking the row body, not its button, opens the order detail with the same order id.
        row(main, 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1000001L, detail.getLongExtra("orderId", 0));
    }

    @Test
    public void bottomScrollWhileATabLoadsAddsNothingTwice() throws Exception {
        MainActivity main = ordersTab();
        ((TabLayout) main.findViewById(R.id.tab_order)).getTabAt(1).select();
        // the old list scrolled to its end before the new tab's first page answers
        RecyclerView rv = main.findViewById(R.id.rv_order);
        // Squeezing the list to 100 px makes the huge scroll below reach its end and ask for
        // another page while the tab is still loading.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 100);
        rv.scrollBy(0, 100000);
        waitUntil("the done tab", () -> rows(main).get(0).startsWith("订单号：1000001"));
        // Keeps the looper running for 500 ms in 20 ms steps, so any late second answer gets
        // applied before the count is checked.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) { // a second answer would arrive now
            idle();
            Thread.sleep(20);
        }
        // A single row means the bottom scroll during the tab switch added no duplicate of the
        // first page.
        assertEquals(1, rows(main).size());
    }

    // ---- order detail

    protected OrderDetailActivity detailOfFirstRow(MainActivity main, String num) {
        // launchNext turns the intent the row click fired into a running OrderDetailActivity.
        row(main, 0).performClick();
        OrderDetailActivity d = (OrderDetailActivity) launchNext(main);
        // The detail loads asynchronously; the order number text is the signal that its data has
        // arrived.
        waitUntil("the detail", () -> ((TextView) d.findViewById(R.id.tv_num)).getText().toString().equals(num));
        return d;
    }

    /** The detail's visible action buttons, joined. */
    protected static String buttons(OrderDetailActivity d) {
        StringBuilder b = new StringBuilder();
        // The fixed id order fixes the order of the names, for example "使用|再来一单|退款". btn_back
        // carries the refund text.
        for (int id : new int[]{R.id.btn_use, R.id.btn_one_more, R.id.btn_apply, R.id.btn_back, R.id.btn_comment}) {
            TextView v = d.findViewById(id);
            // The separator goes only between names, so a single visible button gives its bare
            // text.
            if (v.getVisibility() == View.VISIBLE) b.append(b.length() > 0 ? "|" : "").append(v.getText());
        }
        return b.toString();
    }

    @Test
    public void detailRefundReloadsCancelledThenBuyAgain() {
        MainActivity main = ordersTab();
        OrderDetailActivity d = detailOfFirstRow(main, "订单号：1000003");
        assertTrue(texts(d.getWindow().getDecorView()).containsAll(
                Arrays.asList("双人火锅套餐", "￥447.00", "x3", "过期时间：2099-12-31 23:59:59")));
        assertEquals("使用|再来一单|退款", buttons(d));

        d.findViewById(R.id.btn_back).performClick();
        // Only the refund confirmation is an AlertDialog, which tells it apart from other dialogs
        // shown through ShadowDialog.
        waitUntil("the refund dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).containsAll(
                Arrays.asList("确定申请退款吗？", "订单金额：￥447.00\n可退金额：￥447.00")));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the refund the detail reloads and only 再来一单 stays visible.
        waitUntil("the reload as cancelled", () -> buttons(d).equals("再来一单"));

        d.findViewById(R.id.btn_one_more).performClick();
        Intent again = shadowOf(d).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), again.getComponent().getClassName());
        // The goods id travels as a String extra, not a number.
        assertEquals("1", again.getStringExtra("gid"));

        // back on the list (not reloaded) the refunded order can't be used: the server's refusal shows
        row(main, 0).findViewById(R.id.btn_red).performClick();
        idle();
        // Confirms the count dialog at its starting count; the request is then refused.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitUntil("the refusal", () -> "该订单不可使用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailUseAllReloadsDoneThenComment() {
        OrderDetailActivity d = detailOfFirstRow(ordersTab(), "订单号：1000003");
        d.findViewById(R.id.btn_use).performClick();
        idle();
        Dialog count = ShadowDialog.getLatestDialog();
        // Two adds from 1 reach 3, every use of the order, so one scan uses it up.
        for (int i = 0; i < 2; i++) count.findViewById(R.id.btn_add).performClick();
        count.findViewById(R.id.btn_confirm).performClick();
        codeDialog(count);
        assertTrue(server.scan(server.lastKeyword()));
        // A fully used order shows reorder and comment and no longer offers use or refund.
        waitUntil("the reload as used", () -> buttons(d).equals("再来一单|评价"));

        d.findViewById(R.id.btn_comment).performClick();
        Intent comment = shadowOf(d).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(1000003L, comment.getLongExtra("id", 0));
    }

    // ---- comment an order (from the done tab's 评价)

    protected CommentActivity commentScreen() {
        MainActivity main = ordersTab();
        tab(main, 1, "订单号：1000001");
        row(main, 0).findViewById(R.id.btn_red).performClick();
        CommentActivity c = (CommentActivity) launchNext(main);
        // Runs the main looper 100 ms ahead so work the screen posts while starting has run before
        // the test touches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return c;
    }

    protected static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. recycle returns the event to the platform
        // pool once it has been dispatched.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the grid's add tile and, as the user, picks a small picture in the platform picker. */
    protected void pick(CommentActivity c, RecyclerView grid) throws Exception {
        // The add tile is the grid's last child, after any pictures.
        View add = grid.getChildAt(grid.getChildCount() - 1);
        // The down and up go to the grid rather than through performClick, so the grid's own touch
        // handling decides that this is a tap on the tile.
        touch(grid, MotionEvent.ACTION_DOWN, add.getX() + 10, add.getY() + 10);
        touch(grid, MotionEvent.ACTION_UP, add.getX() + 10, add.getY() + 10);
        // The tap first opens an in-app activity, which then asks the platform for content.
        Activity media = launchNext(c);
        ShadowActivity.IntentForResult ask = shadowOf(media).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.getAction());
        assertEquals("image/*", ask.intent.getType());
        // A real 40×30 PNG is written because the upload reads the file. Encoding it needs the
        // native graphics mode on the tests.
        File png = new File(app.getCacheDir(), "picked.png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the file URI as the platform picker's OK result for that request.
        shadowOf(media).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Two items: the picked picture plus the add tile.
        waitUntil("the picture in the grid", () -> grid.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentWithAGalleryPictureUploadsItThenPosts() throws Exception {
        CommentActivity c = commentScreen();
        RecyclerView grid = c.findViewById(R.id.rv_comment);
        pick(c, grid);
        // Sending is the text menu of the title bar, not a button in the layout.
        View send = ((TitleBar) c.findViewById(R.id.title_bar)).getTextMenu();
        send.performClick(); // no text yet: refused, the screen stays
        waitUntil("the refusal", () -> "请填写评价内容".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(c.isFinishing());
        ((EditText) c.findViewById(R.id.ed_comment)).setText("环境好，上菜快");
        ((RatingBar) c.findViewById(R.id.rating_comment)).setRating(4);
        send.performClick();

        waitUntil("the answer shown", () -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(c.isFinishing());
        // Reads what the server stored for order 1000001.
        JsonObject saved = server.commentOf("1000001");
        assertEquals("环境好，上菜快", saved.get("ratecontent").getAsString());
        assertEquals(4, saved.get("rates").getAsInt());
        JsonArray plist = saved.getAsJsonArray("plist");
        assertEquals(1, plist.size());
        // the path is the uploaded picture, served back by the server
        HttpURLConnection http = (HttpURLConnection) new URL(plist.get(0).getAsString()).openConnection();
        assertEquals(200, http.getResponseCode());
        assertEquals("image/jpeg", http.getContentType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dragAPictureOntoTheBarDeletesItButNotTheAddTile() throws Exception {
        CommentActivity c = commentScreen();
        RecyclerView grid = c.findViewById(R.id.rv_comment);
        pick(c, grid);
        TextView bar = c.findViewById(R.id.tv_delete);
        // Off-screen canvas; drawing the grid into it runs its draw pass before the bar text is
        // checked.
        Canvas canvas = new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888));

        // a long press on the add tile starts no drag
        View add = grid.getChildAt(1);
        touch(grid, MotionEvent.ACTION_DOWN, add.getX() + 10, add.getY() + 10);
        // Holding one second is longer than the long-press timeout, yet the add tile starts no
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(grid, MotionEvent.ACTION_UP, add.getX() + 10, add.getY() + 10);
        assertEquals(View.GONE, bar.getVisibility());

        View pic = grid.getChildAt(0);
        // grid height − 1 is the grid's bottom pixel row, where the delete bar sits.
        float x = pic.getX() + 10, y = pic.getY() + 10, bottom = grid.getHeight() - 1;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("拖动到此处，进行删除", bar.getText().toString());
        // A small move first starts the drag; the next move reaches the bar.
        touch(grid, MotionEvent.ACTION_MOVE, x, y + 5);
        touch(grid, MotionEvent.ACTION_MOVE, x, bottom);
        grid.draw(canvas);
        assertEquals("放开手指，进行删除", bar.getText().toString());
        touch(grid, MotionEvent.ACTION_UP, x, bottom);
        grid.draw(canvas);
        // Lets the removal and its animation finish before counting items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the add tile is left, and the bar hides again.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, bar.getVisibility());
    }
}
