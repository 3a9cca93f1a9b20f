/*
 * Drives the VIP centre's withdrawal, capital flow, order income, promotion money, client, team
 * and member-upgrade screens against the test server that AppTestCase provides. Each test logs in
 * as a fixture user before launching a screen. Helpers stand in for user gestures: scrolling,
 * pulling to refresh and swiping at a list's end. The last two reach private support-library
 * fields through reflection. Assertions read a screen's rows as text and check the server's
 * recorded requests or stored account to confirm that an action reached it. Each test waits with
 * waitUntil for answers that arrive asynchronously before it asserts.
 */
package com.mivavel.pdd.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivavel.pdd.App;
import com.mivavel.pdd.AppTestCase;
import com.mivavel.pdd.R;
import com.mivavel.pdd.activity.CapitalFlowActivity;
import com.mivavel.pdd.activity.ClientActivity;
import com.mivavel.pdd.activity.MyTeamActivity;
import com.mivavel.pdd.activity.OrderIncomeActivity;
import com.mivavel.pdd.activity.PromotionMoneyActivity;
import com.mivavel.pdd.activity.VipIndexActivity;
import com.mivavel.pdd.activity.VipTeamActivity;
import com.mivavel.pdd.activity.WithdrawalActivity;
import com.mivavel.pdd.cache.CacheKeys;
import com.mivavel.pdd.net.Apis;

import org.jaaksi.pickerview.widget.PickerView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The VIP centre's money and team screens and the member upgrade, started as MyVipFragment / MyFragment start them. */
public class VipScreensTest extends AppTestCase {

    /**
     * Reads one field of the account object the server holds for a user, as a string, so a test
     * can compare balances before and after an action.
     */
    private String account(String openid, String field) {
        return server.userInfo(openid).getAsJsonObject("account").get(field).getAsString();
    }

    /**
     * Counts rows through the adapter rather than child views, so rows scrolled off screen count
     * too. A list with no adapter yet counts as 0, which lets waitUntil poll before the first
     * load.
     */
    private static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The user swipes the list up a little, then down to its end. */
    private void toBottom(RecyclerView rv) {
        // The upward move first gives the downward one room to travel even when the list already
        // rests at its end, so a real scroll happens and the screen's end-of-list check runs.
        rv.scrollBy(0, -300);
        rv.scrollBy(0, 1000000);
        // Lets the scroll callbacks and any page request they post run before the caller checks
        // anything.
        idle();
    }

    /** The user pulls the list down to refresh; waits until the refresh indicator stops. */
    private void pull(SwipeRefreshLayout refresh) throws Exception {
        // SwipeRefreshLayout has no getter for its refresh listener, so the private field is read.
        // If the field is absent, getDeclaredField throws NoSuchFieldException.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // The indicator is turned on first, as a real pull does, so the wait below ends only once
        // the screen's own load has switched it off.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        waitUntil("refresh done", () -> !refresh.isRefreshing());
    }

    /** The user swipes again and again at the list's end: each swipe reaches its scroll listeners. */
    private static void swipesAtTheEnd(RecyclerView rv, int times) throws Exception {
        // The listeners are called directly instead of scrolling the view, so both swipes arrive
        // back to back, the second while the first one's page request is still outstanding.
        Field f = RecyclerView.class.getDeclaredField("mScrollListeners");
        f.setAccessible(true);
        for (int i = 0; i < times; i++)
            for (Object l : (List<?>) f.get(rv)) ((RecyclerView.OnScrollListener) l).onScrolled(rv, 0, 10);
    }

    /** Swipes twice at the end of a loaded list: the next page is asked for once, and the rows stay as they are. */
    private void nextPageAskedOnce(RecyclerView rv, String path) throws Exception {
        List<String> shown = texts(rv);
        swipesAtTheEnd(rv, 2);
        // Two requests means page 1 plus the page the swipes asked for. settle then gives a
        // duplicate request time to show up, so the exact count of 2 below proves the second swipe
        // asked for nothing.
        waitUntil("page 2 answered", () -> server.requests(path).size() >= 2);
        settle();
        assertEquals(2, server.requests(path).size());
        // Requests are recorded in order, so the second one must carry page 2.
        assertEquals("2", server.requests(path).get(1).get("page"));
        assertEquals(shown, texts(rv));
    }

    /**
     * A TabLayout's first child is its strip of tab views, one per tab in order; clicking one
     * selects it as a tap does.
     */
    private static void clickTab(TabLayout tabs, int i) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
    }

    /**
     * Collects every PickerView under a view depth-first, in child order, so the dialog's wheels
     * come out in layout order. The upgrade test reads them as province, city and district.
     */
    private static List<PickerView> wheels(View v, List<PickerView> out) {
        if (v instanceof PickerView) out.add((PickerView) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Sets the wheel by index, the label's position among the displayed values, so the label has
     * to be one of them.
     */
    private static void pick(PickerView wheel, String label) {
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(label));
    }

    @Test
    public void withdrawPostsTheTypedAmount() {
        login("oMgr0003");
        String balance = account("oMgr0003", "balance");
        WithdrawalActivity w = launch(WithdrawalActivity.class, new Intent(app, WithdrawalActivity.class).putExtra("amount", balance));
        EditText ed = w.findViewById(R.id.ed_withdrawal);
        assertEquals("可提取金额560.00", ed.getHint().toString());
        // For this user the balance is 560.00, and the all button copies it into the field.
        w.findViewById(R.id.btn_all).performClick();
        assertEquals("560.00", ed.getText().toString());

        // One cent above the 560.00 balance is refused, and the screen stays open.
        ed.setText("560.01");
        w.findViewById(R.id.btn_commit).performClick();
        waitUntil("the refusal", () -> "可提现余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(w.isFinishing());

        ed.setText("100.50");
        w.findViewById(R.id.btn_commit).performClick();
        waitUntil("the answer shown", () -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(w.isFinishing());
        // The balance falls by exactly the amount, 560.00 − 100.50 = 459.50, and drawings grows by
        // it to 200.50.
        assertEquals("459.50", account("oMgr0003", "balance"));
        assertEquals("200.50", account("oMgr0003", "drawings"));
        // the capital flow screen shows it on top
        RecyclerView flow = launch(CapitalFlowActivity.class).findViewById(R.id.rv_flow);
        waitUntil("flow rows", () -> flow.getChildCount() > 0);
        // Newest entries come first, so the withdrawal just made is the top row; its title and
        // signed amount sit at text positions 0 and 2.
        List<String> top = texts(flow.getChildAt(0));
        assertEquals(Arrays.asList("提现", "-100.50"), Arrays.asList(top.get(0), top.get(2)));
    }

    /** Capital flow and the paging rule of the list screens: pages append; a short page asks once more, an empty one ends paging. */
    @Test
    public void capitalFlowPagesUntilAnEmptyPage() {
        login("oMgr0003");
        // Twenty-two withdrawals of 1 are made through the API directly. With the user's other
        // entries this gives 25 flow rows, so page 1 is full at 20 and page 2 holds the remaining
        // 5.
        for (int i = 0; i < 22; i++) assertEquals(0, Apis.service.withdrawal("1").blockingFirst().getCode());
        RecyclerView rv = launch(CapitalFlowActivity.class).findViewById(R.id.rv_flow);
        waitUntil("page 1", () -> rows(rv) == 20);
        assertEquals(Arrays.asList("提现", "-1.00"), Arrays.asList(texts(rv).get(0), texts(rv).get(2)));
        // Loading dialogs shown so far. Each later page request shows one more, which is how page
        // 3 is detected even though it adds no rows.
        int loads = ShadowDialog.getShownDialogs().size();

        toBottom(rv);
        waitUntil("page 2", () -> rows(rv) == 25);
        toBottom(rv);
        // The second scroll after page 2 reaches the older entries at the tail, such as the
        // promotion reward.
        assertTrue(texts(rv).contains("会员推广奖励"));
        // the short page 2 did not end paging: page 3 is asked for and comes back empty
        waitUntil("page 3", () -> ShadowDialog.getShownDialogs().size() == loads + 2 && !ShadowDialog.getLatestDialog().isShowing());
        // After the empty page 3, another scroll at the end asks for nothing: the dialog count
        // stays at loads + 2 and the rows at 25.
        toBottom(rv);
        idle();
        assertEquals(loads + 2, ShadowDialog.getShownDialogs().size());
        assertEquals(25, rows(rv));
    }

    @Test
    public void orderIncomeOpensOnTheIntentsTabAndShowsWaitsettle() {
        login("oMgr0003");
        // the first tab, already selected, loads too
        RecyclerView waiting = launch(OrderIncomeActivity.class, new Intent(app, OrderIncomeActivity.class).putExtra("status", "wait")).findViewById(R.id.rv_income);
        waitUntil("wait rows", () -> texts(waiting).contains("￥54.00"));

        // The status extra picks the opening tab: done opens on tab 1, and its rows load without a
        // tap.
        OrderIncomeActivity a = launch(OrderIncomeActivity.class, new Intent(app, OrderIncomeActivity.class).putExtra("status", "done"));
        TabLayout tabs = a.findViewById(R.id.tab_income);
        RecyclerView rv = a.findViewById(R.id.rv_income);
        TextView money = a.findViewById(R.id.tv_money);
        waitUntil("done rows", () -> texts(rv).contains("￥20.00"));
        assertEquals(1, tabs.getSelectedTabPosition());
        // The total above the list stays the waiting amount, 54.00, even on the done tab.
        assertEquals("54.00", money.getText().toString());
        // An income row reads as buyer, time, amount and reward type.
        assertEquals(Arrays.asList("李四", "2024-02-12 18:00:00", "￥20.00", "直销奖励"), texts(rv));

        clickTab(tabs, 0);
        waitUntil("wait rows", () -> texts(rv).contains("￥54.00"));
        assertEquals(Arrays.asList("李四", "2024-06-01 12:00:00", "￥54.00", "直销奖励"), texts(rv));
        clickTab(tabs, 2);
        // Tab 2 has no rows for this user, so the list shows only the empty-view text.
        waitUntil("empty view", () -> texts(rv).equals(Arrays.asList("暂无数据")));
    }

    /** A swipe while the next page is loading asks for nothing more. */
    @Test
    public void swipesWhileAPageLoadsAskForItOnce() throws Exception {
        login("oMgr0003");
        RecyclerView clients = launch(ClientActivity.class).findViewById(R.id.rv_client);
        waitUntil("clients", () -> texts(clients).contains("张三"));
        nextPageAskedOnce(clients, "/wechat/center.invite/recommend");
        RecyclerView money = launch(PromotionMoneyActivity.class).findViewById(R.id.rv_promotion_money);
        waitUntil("rows", () -> texts(money).contains("李四"));
        nextPageAskedOnce(money, "/wechat/center/invite/vip");
        // The team list is checked as a user whose level 1 holds rows.
        login("oDir0004");
        RecyclerView team = launch(MyTeamActivity.class).findViewById(R.id.rv_my_team);
        waitUntil("level 1", () -> texts(team).contains("王五"));
        nextPageAskedOnce(team, "/wechat/center.invite/superior");
    }

    @Test
    public void promotionMoneyListsVipRewardsAndVipamount() {
        login("oMgr0003");
        PromotionMoneyActivity a = launch(PromotionMoneyActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_promotion_money);
        waitUntil("rows", () -> texts(rv).contains("李四"));
        // A row reads member name, time, reward and grade; the total above matches its one 50.00
        // reward.
        assertEquals(Arrays.asList("李四", "2024-02-01 09:00:00", "￥50.00", "会员"), texts(rv));
        assertEquals("50.00", ((TextView) a.findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void teamsListUsersByLevelTab() throws Exception {
        login("oDir0004");
        MyTeamActivity my = launch(MyTeamActivity.class);
        RecyclerView rv = my.findViewById(R.id.rv_my_team);
        waitUntil("level 1", () -> texts(rv).contains("王五"));
        // A level-1 row is index, name, join time, grade and amount.
        assertEquals(Arrays.asList("1", "王五", "加入时间：2024-01-10 09:00:00", "导师", "300.00"), texts(rv));
        clickTab(my.findViewById(R.id.tab_my_team), 1);
        waitUntil("level 2", () -> texts(rv).contains("李四"));
        // Refreshing on tab 2 reloads that level, not level 1.
        pull(my.findViewById(R.id.refresh));
        idle();
        assertEquals(Arrays.asList("1", "张三", "加入时间：2024-03-01 09:00:00", "普通用户", "0.00",
                "2", "李四", "加入时间：2024-02-01 09:00:00", "会员", "663.00"), texts(rv));

        // the VIP team keeps the members only
        VipTeamActivity vip = launch(VipTeamActivity.class);
        RecyclerView vrv = vip.findViewById(R.id.rv_vip_team);
        waitUntil("vip level 1", () -> texts(vrv).contains("王五"));
        clickTab(vip.findViewById(R.id.tab_vip_team), 1);
        // The tab switch is detected by the level-1 name leaving the list. Level 2 then keeps only
        // the member row and drops the ordinary user that My Team shows.
        waitUntil("vip level 2", () -> !texts(vrv).contains("王五"));
        assertEquals(Arrays.asList("李四", "加入时间：2024-02-01 09:00:00", "会员"), texts(vrv));
    }

    @Test
    public void clientsRefreshAndEmptyView() throws Exception {
        login("oMgr0003");
        ClientActivity a = launch(ClientActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_client);
        SwipeRefreshLayout refresh = a.findViewById(R.id.refresh);
        waitUntil("clients", () -> texts(rv).contains("张三"));
        pull(refresh);
        idle();
        assertEquals(Arrays.asList("1", "张三", "加入时间：2024-03-01 09:00:00"), texts(rv));
        // a user without clients: the refresh empties the list and shows the empty view
        login("oDir0004");
        pull(refresh);
        idle();
        assertEquals(Arrays.asList("暂无数据"), texts(rv));
    }

    @Test
    public void becomeMemberPlacesTheUpgradeOrderWithThePickedRegion() {
        login("oUser0001");
        App.getPref().put(CacheKeys.KEY_LOCATION_CITY_ID, "510100");
        VipIndexActivity index = launch(VipIndexActivity.class);
        RecyclerView rv = index.findViewById(R.id.rv_service);
        waitUntil("packages", () -> rv.getChildCount() > 0);
        // Two service packages are offered, and the first one's button is used.
        assertEquals(2, rows(rv));
        assertEquals(Arrays.asList("会员服务包", "通用大礼包"), texts(rv.getChildAt(0)).subList(0, 2));
        rv.getChildAt(0).findViewById(R.id.btn_get).performClick();

        Activity form = launchNext(index);
        // Confirming the empty form is refused with the receiver prompt, and the form stays open.
        form.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the refusal", () -> "请填写收货人".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.ed_name)).setText("张三");
        ((EditText) form.findViewById(R.id.ed_contact)).setText("13800000001");
        ((EditText) form.findViewById(R.id.ed_address)).setText("科技园1号");
        TextView city = form.findViewById(R.id.tv_city);
        city.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<PickerView> w = wheels(picker.getWindow().getDecorView(), new ArrayList<>());
        // Region lists load asynchronously. Waiting for more than one province keeps the picks
        // below from indexing an unfilled list.
        waitUntil("regions", () -> w.get(0).getDisplayedValues() != null && w.get(0).getDisplayedValues().length > 1);
        pick(w.get(0), "广东省");
        pick(w.get(1), "深圳");
        // Picking province and city leaves the third wheel on the district read here, which is not
        // picked by hand.
        assertEquals("南山区", w.get(2).getDisplayedValues()[w.get(2).getValue()]);
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals("广东省-深圳-南山区", city.getText().toString());

        form.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the answer shown", () -> "升级成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        assertTrue(form.isFinishing());
        JsonObject order = server.lastUpgrade();
        assertEquals("1", order.get("pkid").getAsString());
        // The order carries the package id, a town id and the address as a JSON object built from
        // the form fields and the three region names.
        assertEquals("510101", order.get("townid").getAsString());
        assertEquals("{\"receiver\":\"张三\",\"mobile\":\"13800000001\",\"province\":\"广东省\",\"city\":\"深圳\",\"town\":\"南山区\",\"details\":\"科技园1号\"}",
                order.get("address").toString());
        // the free package made the user a member
        assertEquals("2", server.userInfo("oUser0001").get("grade").getAsString());
    }
}
