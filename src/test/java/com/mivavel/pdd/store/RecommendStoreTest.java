/*
 * Robolectric tests of the store-recommendation flow for the account oMgr0003: the list screen,
 * the form, the licence-pictures screen, the store-pictures screen, the commit, cancelling,
 * resubmitting and network failure. Each screen is reached with launchNext from the previous one.
 * Field pickers are driven by pick, and gallery answers come from answerPicker, which writes a
 * small PNG and returns it as the platform result. After a commit the tests read the invite the
 * server saved over HTTP with the login token. Native graphics mode is set for the class so that
 * bitmaps really encode and the grids really draw.
 */
package com.mivavel.pdd.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivavel.pdd.AppTestCase;
import com.mivavel.pdd.R;
import com.mivavel.pdd.App;
import com.mivavel.pdd.activity.RecommendListActivity;
import com.mivavel.pdd.activity.RecommendStoreActivity;
import com.mivavel.pdd.cache.CacheKeys;

import org.jaaksi.pickerview.widget.PickerView;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recommending a store (list, form, licence pictures, store pictures, submit; cancel and resubmit). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendStoreTest extends AppTestCase {

    @Test
    public void recommendsANewStoreWithItsPicturesThenCancelsIt() throws Exception {
        // The returned token is kept for the direct server queries in invites.
        String token = login("oMgr0003");
        RecommendListActivity list = launch(RecommendListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_recommend);
        waitUntil("the invites", () -> shown(rv).contains("老码头火锅"));
        list.findViewById(R.id.btn_recommend).performClick();
        Activity form = launchNext(list);
        type(form, R.id.ed_name, "蜀香小馆");
        type(form, R.id.ed_phone, "13800000009");
        // pick confirms the first option of each wheel, which gives the region asserted next.
        pick(form, R.id.tv_city);
        assertEquals("四川省-成都-锦江区", text(form, R.id.tv_city));
        type(form, R.id.ed_address, "红星路1号");
        pick(form, R.id.tv_type);
        pick(form, R.id.tv_start_time);
        pick(form, R.id.tv_end_time);
        type(form, R.id.ed_description, "味道好");
        type(form, R.id.ed_people, "李四");
        // A complete form moves on to the licence-pictures screen.
        form.findViewById(R.id.btn_commit).performClick();

        Activity licence = launchNext(form);
        licence.findViewById(R.id.btn_commit).performClick();
        // Committing with no pictures is refused, and the first check is the ID card front.
        assertEquals("请上传法人身份证人面照", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.iv_card_front, R.id.iv_card_back, R.id.iv_card_licence}) upload(licence, id);
        licence.findViewById(R.id.btn_commit).performClick();

        Activity store = launchNext(licence);
        upload(store, R.id.iv_logo);
        upload(store, R.id.iv_face);
        RecyclerView grid = store.findViewById(R.id.rv_store);
        shown(grid);
        // The grid's first child is the add tile while it holds no photos. tap sends a short
        // down/up pair to the grid.
        tap(grid, grid.getChildAt(0));
        // Three pictures come back in one answer through ClipData.
        answerPicker(store, 3);
        waitUntil("three photos and the add tile", () -> grid.getAdapter().getItemCount() == 4);
        store.findViewById(R.id.btn_commit).performClick();
        // The list under the finished screens reloads after the commit and shows the new store.
        waitUntil("the list reloads", () -> shown(rv).contains("蜀香小馆"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(store.isFinishing() && licence.isFinishing() && form.isFinishing());

        JsonObject invite = invites(token);
        assertEquals("蜀香小馆", invite.get("storename").getAsString());
        assertEquals("wait", invite.get("status").getAsString());
        assertEquals("510104", invite.get("townid").getAsString());
        assertEquals("餐饮", invite.get("catename").getAsString());
        assertEquals(3, invite.getAsJsonArray("plist").size());
        // Every picture field holds a server /files/ path, so each picture was uploaded before the
        // commit.
        for (String k : new String[]{"cover", "plist_door", "licence", "idcard_front", "idcard_back"})
            assertTrue(k, invite.get(k).getAsString().contains("/files/"));

        // the new recommendation waits for review: it can be cancelled
        TextView button = rv.getChildAt(0).findViewById(R.id.btn);
        assertEquals("取消推荐", button.getText().toString());
        button.performClick();
        waitUntil("cancelled", () -> "取消推荐成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("cancel", invites(token).get("status").getAsString());
        // A cancelled recommendation shows no button row.
        waitUntil("the list shows it cancelled", () -> rv.getChildAt(0).findViewById(R.id.rl_buttons).getVisibility() == View.GONE);
    }

    @Test
    public void resubmitOpensTheRejectedStoreAndTheFormChecksInOrder() {
        login("oMgr0003");
        RecommendListActivity list = launch(RecommendListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_recommend);
        // The rejected invite's button offers 重新提交.
        waitUntil("the invites", () -> shown(rv).contains("审核拒绝"));
        TextView button = rv.getChildAt(0).findViewById(R.id.btn);
        assertEquals("重新提交", button.getText().toString());
        button.performClick();
        Activity form = launchNext(list);
        // Resubmitting opens the form filled with the rejected store's data.
        assertEquals("老码头火锅", text(form, R.id.ed_name));
        // name and phone come filled in: the first check that stops is the region
        form.findViewById(R.id.btn_commit).performClick();
        // With name and phone filled, the region check is the first to stop the commit.
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        // Clearing the name shows that the name is checked before the region.
        type(form, R.id.ed_name, "");
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请填写商户名称", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ed_name, "老码头火锅");
        pick(form, R.id.tv_city);
        pick(form, R.id.tv_type);
        form.findViewById(R.id.btn_commit).performClick();
        // With region and type chosen, the missing recommendation reason stops the commit next.
        assertEquals("请输入推荐理由", ShadowToast.getTextOfLatestToast());
        // None of the refused commits opened the next screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /**
     * Failures on the way: the list's refresh and the store's commit fail while the network is
     * down; each shows it and leaves the screen usable. The store was opened with four photos, and
     * the one the user then drags away is not sent.
     */
    @Test
    public void failuresAreShownAndTheStoreCommitsAgainWithoutTheDeletedPhoto() throws Exception {
        String token = login("oMgr0003");
        RecyclerView rv = launch(RecommendListActivity.class).findViewById(R.id.rv_recommend);
        waitUntil("the invites", () -> shown(rv).contains("老码头火锅"));
        SwipeRefreshLayout refresh = ((Activity) rv.getContext()).findViewById(R.id.refresh);
        // Port 1 on the loopback address takes no connection here, so every request from now on
        // fails.
        App.getPref().put(CacheKeys.KEY_BASE_URL, "http://127.0.0.1:1");
        // SwipeRefreshLayout keeps its listener private. Reflection calls it the way a swipe
        // would, after showing the spinner.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The failure ends the spinner and shows a toast, and the list stays usable.
        waitUntil("the refresh ends", () -> !refresh.isRefreshing() && ShadowToast.getTextOfLatestToast() != null);

        File photo = new File(app.getCacheDir(), "shop.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // These fields are passed as the "data" extra, so the store screen opens already filled,
        // as after earlier steps.
        HashMap<String, String> data = new HashMap<>();
        for (String[] kv : new String[][]{{"store_name", "蜀香小馆"}, {"phone", "13800000009"}, {"cityid", "510100"},
                {"townid", "510104"}, {"address", "红星路1号"}, {"cateid", "1"}, {"cover", photo.getPath()}, {"plist_door", photo.getPath()}})
            data.put(kv[0], kv[1]);
        // Keys plist[0] to plist[3] give the store four photos.
        for (int i = 0; i < 4; i++) data.put("plist[" + i + "]", photo.getPath());
        Activity store = launch(RecommendStoreActivity.class, new Intent(app, RecommendStoreActivity.class).putExtra("data", data));
        RecyclerView grid = store.findViewById(R.id.rv_store);
        // Four photos plus the add tile make 5.
        assertEquals(5, grid.getAdapter().getItemCount());
        // Counts toasts so the wait below needs a new one, not an earlier toast.
        int toasts = ShadowToast.shownToastCount();
        store.findViewById(R.id.btn_commit).performClick();
        // The new toast and the closed progress dialog together mark the commit's failure.
        waitUntil("the failure shown", () -> ShadowToast.shownToastCount() > toasts && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("the add tile is back", 5, grid.getAdapter().getItemCount());

        // Points the app back at the test server before committing again.
        App.getPref().put(CacheKeys.KEY_BASE_URL, server.baseUrl());
        dragToTheBar(grid, grid.getChildAt(0));
        // Three photos plus the add tile remain after the drag.
        assertEquals(4, grid.getAdapter().getItemCount());
        store.findViewById(R.id.btn_commit).performClick();
        waitUntil("the store sent", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only the three remaining photos are saved.
        assertEquals(3, invites(token).getAsJsonArray("plist").size());
    }

    /** Long-presses the photo and drags it down onto the delete bar. */
    private static void dragToTheBar(RecyclerView grid, View photo) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888));
        float x = photo.getX() + 10, y = photo.getY() + 10, bottom = grid.getHeight() - 1;
        // One down time t for the whole gesture. Event times step past the one-second hold so the
        // moves belong to the same long-press drag.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds past the long-press timeout so the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + 5, 0));
        // The grid's bottom pixel row is under the delete bar.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, bottom, 0));
        // Each draw into the off-screen canvas runs the grid's draw pass before the next event.
        grid.draw(canvas);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, bottom, 0));
        grid.draw(canvas);
        // Lets the removal finish before the caller counts items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText fills the field directly, without any keyboard input.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Opens the field's picker, waits for its options and confirms the first ones. */
    private void pick(Activity a, int id) {
        a.findViewById(id).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        PickerView wheel = find(d.getWindow().getDecorView(), PickerView.class);
        // Options arrive asynchronously. Confirming before the first value is non-empty would pick
        // nothing.
        waitUntil("options", () -> wheel.getDisplayedValues() != null && !wheel.getDisplayedValues()[0].isEmpty());
        // Confirms whatever is selected, which is the first option of each wheel.
        d.findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * none is found.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Picks one picture for the tile and waits for its upload. */
    private void upload(Activity screen, int id) throws Exception {
        // Counts dialogs first, so the wait needs a new dialog to show and then close, which marks
        // the upload as finished.
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen.findViewById(id).performClick();
        answerPicker(screen, 1);
        waitUntil("the upload", () -> ShadowDialog.getShownDialogs().size() > dialogs && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The gallery asks the platform for image/* content; the user picks count pictures. */
    private void answerPicker(Activity screen, int count) throws Exception {
        // Every call writes the same 16×12 PNG to the same file, and each answer points at it.
        File file = new File(app.getCacheDir(), "shop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);
        Activity gallery = launchNext(screen);
        // This request is read with getNextStartedActivity and answered through receiveResult
        // below.
        Intent ask = shadowOf(gallery).getNextStartedActivity();
        assertEquals("image/*", ask.getType());
        Intent answer = new Intent().setData(uri);
        // For several pictures the data URI goes with a ClipData of count items, all the same URI.
        // For count = 3: one raw item plus two added.
        if (count > 1) {
            ClipData clip = ClipData.newRawUri("", uri);
            for (int i = 1; i < count; i++) clip.addItem(new ClipData.Item(uri));
            answer.setClipData(clip);
        }
        shadowOf(gallery).receiveResult(ask, Activity.RESULT_OK, answer);
    }

    private static void tap(RecyclerView rv, View child) {
        // Taps the centre of the child. The 50 ms between down and up keeps it far from a long
        // press.
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lays the list's window out as the screen would and returns its texts. */
    private static List<String> shown(RecyclerView rv) {
        // The whole window is laid out at 1080×1920 so the list and the views around it have their
        // sizes before their texts are read.
        View root = rv.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return texts(rv);
    }

    /** The caller's newest invite, as the server lists it. */
    private JsonObject invites(String token) throws Exception {
        // The first page of up to 20 invites, authorised by the token. Element 0 is taken as the
        // newest.
        URL url = new URL(server.baseUrl() + "/wechat/stores.invite/inviteList?page=1&limit=20&token=" + token);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        }
    }
}
