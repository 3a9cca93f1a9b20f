/*
 * Drives MainActivity's home flows against the test server: the update offer and its download, the
 * Snatch list with tag tabs, paging and pull refresh, locating a city and the fallback when that
 * fails, CityActivity's list, search and picks, the Nearby tab's category tabs, and goods search.
 * Lists are read by laying them out 20000 pixels high so their rows are bound, then collecting
 * titles or row texts. Paging is triggered by laying a list out 150 pixels high and scrolling far
 * past its end. Requests to LIST are read back with last to check the page, tag, category and city
 * the app asked for.
 */
package com.mivavel.pdd.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivavel.pdd.AppTestCase;
import com.mivavel.pdd.R;
import com.mivavel.pdd.activity.CityActivity;
import com.mivavel.pdd.activity.GoodsDetailActivity;
import com.mivavel.pdd.activity.MainActivity;
import com.mivavel.pdd.activity.SearchActivity;
import com.mivavel.pdd.pojos.CityData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update offer, Snatch home goods, choosing a city, Nearby goods, searching goods. */
public class HomeTest extends AppTestCase {
    /**
     * Goods list path on the test server; last(LIST) returns the parameters of the newest recorded
     * request.
     */
    private static final String LIST = "/wechat/goods.show/goodsList";
    /**
     * The titles the default city's first page returns, in list order.
     */
    private static final List<String> ALL = Arrays.asList("双人火锅套餐", "足浴按摩90分钟", "招牌甜品免费试吃券", "青城山周末一日游", "精品酒店大床房", "港式早茶套餐");
    /**
     * Set by launch inside a test or by startSnatch, which nearbyTab also calls.
     */
    private MainActivity main;

    // ---- update offer

    @Test
    public void newerReleaseOffersUpdateAndDownloadsIt() {
        // A release code above the installed one makes the app offer an update.
        server.setRelease(12);
        main = launch(MainActivity.class);
        waitUntil("update offer", () -> dialogText().contains("发现新版本"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // Accepting enqueues exactly one download. Its source ends with the release's apk name and
        // its local target ends with update.apk.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Cursor c = downloads.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)).endsWith("/apk/PiaoDD-12.apk"));
        assertTrue(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith("/update.apk"));
    }

    @Test
    public void releaseNameRule() throws Exception {
        main = launch(MainActivity.class);
        // dealName is private, so it is called through reflection with a release name.
        Method dealName = MainActivity.class.getDeclaredMethod("dealName", String.class);
        dealName.setAccessible(true);
        // installed code is 11: only a higher code with the PiaoDD prefix is an update
        assertEquals(true, dealName.invoke(main, "PiaoDD-12"));
        // The equal code 11 and the lower code 9 are not updates, and a different prefix is never
        // one, even with code 99.
        assertEquals(false, dealName.invoke(main, "PiaoDD-11"));
        assertEquals(false, dealName.invoke(main, "PiaoDD-9"));
        assertEquals(false, dealName.invoke(main, "Other-99"));
    }

    // ---- Snatch tab

    @Test
    public void snatchTagTabsPagingAndPullRefresh() {
        RecyclerView rv = startSnatch();
        // Page 1 holds ALL; scrolling to the end asks for page 2, which the server answers empty.
        scrollToEnd(rv);
        waitUntil("page 2 asked", () -> last(LIST).get("page").equals("2"));
        settle();
        assertEquals(ALL, titles(rv)); // the empty page 2 added nothing and replaced nothing

        // rb_full selects tag 3, which replaces the list with two goods.
        main.findViewById(R.id.rb_full).performClick();
        List<String> full = Arrays.asList("青城山周末一日游", "精品酒店大床房");
        waitUntil("tag 3 goods", () -> titles(rv).equals(full));

        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);
        // The refresh asks for page 1 again and keeps the selected tag.
        pullRefresh(refresh);
        waitUntil("refresh done", () -> !refresh.isRefreshing());
        assertEquals(full, titles(rv));
        Map<String, String> asked = last(LIST);
        assertEquals("1", asked.get("page"));
        assertEquals("3", asked.get("tags"));
    }

    @Test
    public void snatchBottomScrollWhileATagLoadsAddsNothingTwice() {
        RecyclerView rv = startSnatch();
        main.findViewById(R.id.rb_full).performClick();
        scrollToEnd(rv); // the old list's end, before the tag's first page answers
        List<String> full = Arrays.asList("青城山周末一日游", "精品酒店大床房");
        waitUntil("tag 3 goods", () -> titles(rv).containsAll(full));
        settle();
        // Exactly the two tag goods: the page-2 request started on the old list added neither old
        // rows nor duplicates.
        assertEquals(full, titles(rv));
    }

    @Test
    public void locationFailureFallsBackToChengdu() {
        // With no last known GPS position, locating fails.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        main = launch(MainActivity.class);
        waitUntil("failure dialog", () -> dialogText().contains("定位失败，切换到默认城市"));
        RecyclerView rv = main.findViewById(R.id.rv_snatch);
        // Nothing is loaded until the failure dialog is accepted.
        assertTrue(titles(rv).isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("Chengdu goods", () -> titles(rv).equals(ALL));
        assertEquals("成都", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
        // 510100 is the id sent for the default city.
        assertEquals("510100", last(LIST).get("cityid"));

        // Nearby follows the default city the Snatch tab shows
        main.findViewById(R.id.radio_nearby).performClick();
        idle();
        // Nearby asks with the same default city id.
        waitUntil("Nearby Chengdu goods", () -> titles(main.findViewById(R.id.rv_nearby)).equals(ALL));
        assertEquals("510100", last(LIST).get("cityid"));
    }

    @Test
    public void closedCityShowsErrorViewOnSnatchAndNearby() {
        // A GPS position that the app resolves to a city not open on the server.
        Location mianyang = new Location(LocationManager.GPS_PROVIDER);
        mianyang.setLatitude(31.455);
        mianyang.setLongitude(104.757);
        mianyang.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, mianyang);
        main = launch(MainActivity.class);
        RecyclerView rv = main.findViewById(R.id.rv_snatch);
        // The closed-city message appears as a row of the Snatch list, with no goods titles.
        waitUntil("closed-city view", () -> rowTexts(rv).contains("当前城市暂未开通，敬请期待"));
        assertTrue(titles(rv).isEmpty());

        main.findViewById(R.id.radio_nearby).performClick();
        idle();
        RecyclerView near = main.findViewById(R.id.rv_nearby);
        // Nearby shows only the message row.
        waitUntil("nearby closed-city view", () -> rowTexts(near).equals(Arrays.asList("当前城市暂未开通，敬请期待")));

        // an open city picked next reloads Nearby too
        main.findViewById(R.id.radio_snatch).performClick();
        main.findViewById(R.id.tv_city).performClick();
        Activity city = launchNext(main);
        RecyclerView cities = city.findViewById(R.id.rv_city);
        waitUntil("cities", () -> rowTexts(cities).contains("成都"));
        // rowTexts and getChildAt walk the same laid-out children, so the text index is also the
        // child index.
        cities.getChildAt(rowTexts(cities).indexOf("成都")).performClick(); // the list's row, not the hot grid's
        waitUntil("city screen closed", city::isFinishing);
        // Picking Chengdu reloads Nearby with ALL, though Nearby is not the visible tab.
        waitUntil("Nearby Chengdu goods", () -> titles(near).equals(ALL));
    }

    @Test
    public void categoryTapOpensNearbyOnThatCategory() {
        startSnatch();
        // rowWithText throws, listing every row text, when the category is missing.
        View travel = rowWithText(main.findViewById(R.id.rv_category), "旅游");
        travel.performClick();
        waitUntil("nearby tab on 旅游", () -> main.findViewById(R.id.rv_nearby) != null
                && titles(main.findViewById(R.id.rv_nearby)).equals(Arrays.asList("青城山周末一日游")));
        assertTrue(((RadioButton) main.findViewById(R.id.radio_nearby)).isChecked());
        TabLayout tabs = main.findViewById(R.id.tab_nearby);
        assertEquals("旅游", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void categoryTappedBeforeNearbyTabsLoadIsSelectedWhenTheyDo() {
        startSnatch();
        View travel = rowWithText(main.findViewById(R.id.rv_category), "旅游");
        // The click and the settling happen inside the lock, so the Nearby tabs can arrive only
        // after the category has been handed to the tab.
        synchronized (server) { // the server answers nothing while held, as on a slow network
            travel.performClick();
            for (int i = 0; i < 3; i++) settle(); // the category reaches the new Nearby tab a second later
        }
        TabLayout tabs = main.findViewById(R.id.tab_nearby);
        RecyclerView rv = main.findViewById(R.id.rv_nearby);
        // Five category tabs and goods arrive once the lock is released.
        waitUntil("tabs and goods", () -> tabs.getTabCount() == 5 && !titles(rv).isEmpty());
        settle();
        // The category picked early is still selected after the tabs are built, and its single
        // travel goods is listed.
        assertEquals("旅游", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(Arrays.asList("青城山周末一日游"), titles(rv));
    }

    /** The user leaves before the located city is looked up; its answer starts no load on the gone tab. */
    @Test
    public void leavingBeforeTheCityIsLookedUpIsNoCrash() throws Exception {
        // The result is compared with an empty list's printed form.
        assertEquals("[]", crashesWhenAnswersComeLate(() -> {
            // setup runs the activity up to resumed; pause, stop and destroy then tear it down
            // before the lookup answers.
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            idle(); // located: the lookup is asked for
            c.pause().stop().destroy();
        }).toString());
    }

    // ---- choose a city

    @Test
    public void cityPickedFromSearchReloadsEveryTab() {
        login("oUser0001");
        RecyclerView snatch = startSnatch();
        main.findViewById(R.id.radio_nearby).performClick();
        idle();
        RecyclerView near = main.findViewById(R.id.rv_nearby);
        waitUntil("nearby goods", () -> titles(near).equals(ALL));
        main.findViewById(R.id.radio_snatch).performClick();
        main.findViewById(R.id.tv_city).performClick();
        Activity city = launchNext(main);
        assertTrue(city instanceof CityActivity);

        RecyclerView rv = city.findViewById(R.id.rv_city);
        // rows after the header, "|" where a floating initial bar sits above the row
        waitUntil("cities", () -> rowTexts(rv).size() == 7);
        // Six city rows in initial order. barred puts a bar before a row that has a top
        // decoration, which marks the first row of an initial: 成都 and 重庆 share C, so only 成都 is
        // barred.
        assertEquals(Arrays.asList("|北京", "|成都", "重庆", "|广州", "|绵阳", "|深圳"), barred(rv));
        // The hot cities are a separate list, in server order.
        assertEquals("成都 重庆 广州 深圳 北京", String.join(" ", texts(city.findViewById(R.id.rv_hot))));

        AutoCompleteTextView search = city.findViewById(R.id.ed_city);
        search.setText("重");
        // Filtering runs asynchronously; one match remains for the typed character.
        waitUntil("filtered", () -> search.getAdapter().getCount() == 1);
        search.showDropDown(); // the host's window never gets input focus, which the widget waits for
        assertEquals("重庆", search.getAdapter().getItem(0).toString());
        // The dropdown is reached through the widget's private mPopup field, then laid out so that
        // its first row exists for the click.
        ListView dropdown = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        dropdown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        dropdown.layout(0, 0, 1080, 500);
        dropdown.performItemClick(dropdown.getChildAt(0), 0, 0);
        waitUntil("city screen closed", city::isFinishing);

        // The pick is saved to the user's profile on the server as lastcityid.
        assertEquals("500100", server.userInfo("oUser0001").get("lastcityid").getAsString());
        // Chongqing has no goods, so Snatch empties while the request carries that city's id.
        waitUntil("Snatch reloaded for Chongqing", () -> "500100".equals(last(LIST).get("cityid")) && titles(snatch).isEmpty());
        assertEquals("重庆", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
        // Nearby shows its empty message row for that city.
        waitUntil("Nearby reloaded for Chongqing", () -> rowTexts(near).equals(Arrays.asList("附近暂无商品")));
    }

    /** The host's geocoder (Robolectric's has no data): the device position lies in Chengdu's Jinjiang district. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Reports a geocoder as present, so the app asks it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Returns the same single address for any coordinates: locality 成都市 with adCode 510104 in
         * its extras. Picking it saves city 510100, as the test checks.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("成都市");
            Bundle extras = new Bundle();
            extras.putString("adCode", "510104");
            a.setExtras(extras);
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void currentLocatedCityIsOfferedAndPicked() {
        login("oUser0001");
        CityActivity city = launch(CityActivity.class);
        TextView current = city.findViewById(R.id.tv_current);
        // contentEquals compares against getText's CharSequence without converting it.
        waitUntil("located city", () -> "成都市".contentEquals(current.getText()));
        city.findViewById(R.id.btn_current).performClick();
        waitUntil("city screen closed", city::isFinishing);
        assertEquals("510100", server.userInfo("oUser0001").get("lastcityid").getAsString());
    }

    @Test
    public void closedCityPickShowsMessageAndStays() {
        CityActivity city = launch(CityActivity.class);
        RecyclerView rv = city.findViewById(R.id.rv_city);
        waitUntil("cities", () -> rowTexts(rv).contains("绵阳"));
        rowWithText(rv, "绵阳").performClick();
        // A closed city is refused with a toast, and the screen stays open.
        waitUntil("message", () -> "该城市暂未开通，敬请期待".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(city.isFinishing());
    }

    @Test
    public void cityDataOrdersByInitialWithHashLast() {
        List<CityData> l = new ArrayList<>();
        // Name and abbreviation are set to the same letter, so toString shows that letter.
        for (String a : new String[]{"S", "#", "C", "B"}) {
            CityData c = new CityData();
            c.setName(a);
            c.setAbbreviation(a);
            l.add(c);
        }
        // compareTo orders by initial with # after the letters: S, #, C, B sort to B, C, S, #.
        l.sort(CityData::compareTo);
        assertEquals("[B, C, S, #]", l.toString());
        // An item compares equal to itself.
        assertEquals(0, l.get(0).compareTo(l.get(0)));
    }

    // ---- Nearby tab

    @Test
    public void nearbyCategoryTabsPagingRefreshAndSearchLink() {
        TabLayout tabs = nearbyTab();
        RecyclerView rv = main.findViewById(R.id.rv_nearby);
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());

        ((View) tabs.getTabAt(1).view).performClick(); // 餐饮
        // Category 1 returns three food goods.
        List<String> food = Arrays.asList("双人火锅套餐", "招牌甜品免费试吃券", "港式早茶套餐");
        waitUntil("餐饮 goods", () -> titles(rv).equals(food));
        scrollToEnd(rv);
        // Page 2 is asked with cateid 1 kept, and it adds nothing.
        waitUntil("page 2 asked", () -> last(LIST).get("page").equals("2") && "1".equals(last(LIST).get("cateid")));
        settle();
        assertEquals(food, titles(rv));

        // The Nearby list's refresh layout is its direct parent.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) rv.getParent();
        pullRefresh(refresh);
        waitUntil("refresh done", () -> !refresh.isRefreshing());
        assertEquals(food, titles(rv));
        // The refresh asks for page 1 again.
        assertEquals("1", last(LIST).get("page"));

        main.findViewById(R.id.tv_search).performClick();
        // The search link starts SearchActivity.
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nearbyBottomScrollWhileACategoryLoadsAddsNothingTwice() {
        TabLayout tabs = nearbyTab();
        RecyclerView rv = main.findViewById(R.id.rv_nearby);
        ((View) tabs.getTabAt(1).view).performClick(); // 餐饮
        scrollToEnd(rv); // the old list's end, before the category's first page answers
        List<String> food = Arrays.asList("双人火锅套餐", "招牌甜品免费试吃券", "港式早茶套餐");
        waitUntil("餐饮 goods", () -> titles(rv).containsAll(food));
        settle();
        // Only the category's goods, each once.
        assertEquals(food, titles(rv));
    }

    // ---- search goods

    @Test
    public void searchListsMatchingGoodsOpensDetailAndClears() {
        startSnatch();
        main.findViewById(R.id.tv_search).performClick();
        Activity search = launchNext(main);
        // The search screen uses the id ed_city for its keyword box.
        EditText keyword = search.findViewById(R.id.ed_city);
        RecyclerView rv = search.findViewById(R.id.rv_search);
        keyword.setText("套餐");
        // Sends the keyboard's search action to the field's editor action handling.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("results", () -> titles(rv).equals(Arrays.asList("双人火锅套餐", "港式早茶套餐")));

        rowWithText(rv, "港式早茶套餐").performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is opened with this goods' id, 6, as a string extra.
        assertEquals("6", detail.getStringExtra("gid"));

        keyword.setText("");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // An empty keyword clears the results after idle.
        assertTrue(titles(rv).isEmpty());
    }

    // ---- helpers

    /** Opens the Nearby tab and waits for its category tabs and the recommended goods. */
    private TabLayout nearbyTab() {
        startSnatch();
        main.findViewById(R.id.radio_nearby).performClick();
        idle();
        TabLayout tabs = main.findViewById(R.id.tab_nearby);
        RecyclerView rv = main.findViewById(R.id.rv_nearby);
        // Five category tabs, with the first showing ALL.
        waitUntil("tabs and goods", () -> tabs.getTabCount() == 5 && titles(rv).equals(ALL));
        return tabs;
    }

    private RecyclerView startSnatch() {
        main = launch(MainActivity.class);
        RecyclerView rv = main.findViewById(R.id.rv_snatch);
        waitUntil("Snatch goods", () -> titles(rv).equals(ALL));
        return rv;
    }

    private Map<String, String> last(String path) {
        List<Map<String, String>> l = server.requests(path);
        // Throws if nothing has been asked on the path yet.
        return l.get(l.size() - 1);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Empty when no dialog is showing; otherwise all of its texts in one string, so contains
        // matches across views.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView()).toString();
    }

    /** Lays the list out tall enough to bind every row (as a long screen would show them). */
    private static RecyclerView layOut(RecyclerView rv, int height) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
        return rv;
    }

    /** The goods titles shown in the list. */
    private static List<String> titles(RecyclerView rv) {
        // At 20000 pixels high, every row of the test data is bound as a child.
        layOut(rv, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Rows without tv_title, such as headers or message rows, are skipped.
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** Each row's texts joined by spaces. */
    private static List<String> rowTexts(RecyclerView rv) {
        layOut(rv, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(String.join(" ", texts(rv.getChildAt(i))));
        return out;
    }

    private static List<String> barred(RecyclerView rv) {
        List<String> rows = rowTexts(rv);
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the header row; a top decoration height above zero marks the
        // floating initial bar.
        for (int i = 1; i < rows.size(); i++)
            out.add((rv.getLayoutManager().getTopDecorationHeight(rv.getChildAt(i)) > 0 ? "|" : "") + rows.get(i));
        return out;
    }

    private static View rowWithText(RecyclerView rv, String text) {
        layOut(rv, 20000);
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        // Fails the test with every row text, so the message shows what was listed instead.
        throw new AssertionError("no row " + text + " in " + rowTexts(rv));
    }

    /** A short screen scrolled down to its end, as a user's fling does. */
    private static void scrollToEnd(RecyclerView rv) {
        // 150 pixels high keeps the list short, so a scroll of 100000 reaches its end.
        layOut(rv, 150).scrollBy(0, 100000);
    }

    /** The user's pull-down: the spinner shows and the layout's refresh listener runs. */
    private static void pullRefresh(SwipeRefreshLayout refresh) {
        refresh.setRefreshing(true);
        // SwipeRefreshLayout has no getter for its listener, so the private field is read through
        // reflection.
        SwipeRefreshLayout.OnRefreshListener l = ReflectionHelpers.getField(refresh, "mListener");
        l.onRefresh();
    }
}
