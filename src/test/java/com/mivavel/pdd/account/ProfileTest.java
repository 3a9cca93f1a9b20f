/*
 * Covers the profile tab (radio_my), the VIP centre tab (radio_vip) and the settings screen, each
 * signed in through login with an openid whose server account sets the grade and the names shown.
 * Navigation is checked without launching targets: opens clicks a view, compares the class of the
 * next started intent and returns it so extras can be asserted. Two tests drive MainActivity's
 * lifecycle by hand, one logging out while it is stopped under settings and one recreating it, and
 * then list the BaseFragment tabs the fragment manager holds. Another holds the server's answers
 * while the activity is destroyed and asserts that nothing crashed.
 */
package com.mivavel.pdd.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivavel.pdd.App;
import com.mivavel.pdd.AppTestCase;
import com.mivavel.pdd.R;
import com.mivavel.pdd.activity.CapitalFlowActivity;
import com.mivavel.pdd.activity.ClientActivity;
import com.mivavel.pdd.activity.InviteActivity;
import com.mivavel.pdd.activity.JoinCityActivity;
import com.mivavel.pdd.activity.MainActivity;
import com.mivavel.pdd.activity.MyTeamActivity;
import com.mivavel.pdd.activity.OrderIncomeActivity;
import com.mivavel.pdd.activity.PromotionMoneyActivity;
import com.mivavel.pdd.activity.RecommendListActivity;
import com.mivavel.pdd.activity.SettingActivity;
import com.mivavel.pdd.activity.VipIndexActivity;
import com.mivavel.pdd.activity.VipTeamActivity;
import com.mivavel.pdd.activity.WebActivityImpl;
import com.mivavel.pdd.activity.WithdrawalActivity;
import com.mivavel.pdd.base.BaseFragment;
import com.mivavel.pdd.cache.CacheKeys;
import com.mivavel.pdd.net.BaseNet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, the VIP centre and settings (log out). */
public class ProfileTest extends AppTestCase {

    /**
     * The target screen is never launched; getNextStartedActivity removes the intent from the
     * queue, so each call checks the intent its own click started.
     */
    private Intent opens(Activity main, int id, Class<?> screen) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The tabs MainActivity holds, in the order they were added. */
    private static List<String> tabs(MainActivity main) {
        // Fragments that don't extend BaseFragment are skipped, so the list names only tabs; a tab
        // added twice appears twice.
        List<String> out = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof BaseFragment) out.add(f.getClass().getSimpleName());
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUserAndOpensItsScreens() {
        login("oUser0001");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.radio_my).performClick();
        // The name is awaited because the profile answer arrives after the tab is built.
        waitUntil("profile", () -> "张三".equals(text(main, R.id.tv_name)));
        assertEquals("普通用户", text(main, R.id.tv_level));
        ImageView avatar = main.findViewById(R.id.iv_avatar);
        // The avatar image gets its own wait, since the name being shown doesn't mean the image
        // has loaded.
        waitUntil("avatar", () -> avatar.getDrawable() != null);
        opens(main, R.id.btn_store, RecommendListActivity.class);
        opens(main, R.id.btn_city, JoinCityActivity.class);
        // The intro row opens the web screen with BaseNet's introduce URL as its url extra.
        assertEquals(BaseNet.INSTANCE.getIntroduce(), opens(main, R.id.btn_profile, WebActivityImpl.class).getStringExtra("url"));
        opens(main, R.id.card_vip, VipIndexActivity.class);
        opens(main, R.id.iv_avatar, SettingActivity.class);
    }

    @Test
    public void leavingBeforeTheProfileAnswersIsNoCrash() throws Exception {
        login("oUser0001");
        // Built directly rather than with launch, so the controller isn't in the teardown list and
        // the test alone takes it through destroy.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // the first screen's answers are in: only the profile's is outstanding when the user leaves
        RecyclerView goods = c.get().findViewById(R.id.rv_snatch);
        waitUntil("goods on the Snatch tab", () -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 2);
        // The collected throwables are compared as text, so any crash shows in the failure
        // message.
        assertEquals("[]", crashesWhenAnswersComeLate(() -> {
            c.get().findViewById(R.id.radio_my).performClick();
            idle(); // the profile tab is built and asks for the user
            c.pause().stop().destroy(); // the user leaves the app
        }).toString());
    }

    @Test
    public void vipCentreShowsBalancesAndOpensEveryLink() {
        login("oMgr0003");
        MainActivity main = launch(MainActivity.class);
        // The member tabs appear once the grade is known, and only then is the VIP tab clicked.
        waitUntil("member tabs", () -> main.findViewById(R.id.radio_vip).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.radio_vip).performClick();
        // The withdrawable balance marks that the VIP data has been bound; the other values are
        // then asserted without waiting.
        waitUntil("balances", () -> "560.00".equals(text(main, R.id.tv_withdrawal)));
        assertEquals("王五", text(main, R.id.tv_name));
        assertEquals("经理", text(main, R.id.tv_level));
        assertEquals("70.00", text(main, R.id.tv_total_money));
        assertEquals("20.00", text(main, R.id.tv_sell_reward));
        assertEquals("0.00", text(main, R.id.tv_benefit));
        // The withdrawal screen gets the shown balance as a string extra.
        assertEquals("560.00", opens(main, R.id.btn_withdrawal, WithdrawalActivity.class).getStringExtra("amount"));
        // InviteActivity serves two rows; the type extra tells invite from promotion.
        assertEquals("invite", opens(main, R.id.btn_invite, InviteActivity.class).getStringExtra("type"));
        assertEquals("promotion", opens(main, R.id.ll_sale_goods, InviteActivity.class).getStringExtra("type"));
        opens(main, R.id.ll_vip_team, VipTeamActivity.class);
        opens(main, R.id.ll_vip_promotion, PromotionMoneyActivity.class);
        assertEquals(BaseNet.INSTANCE.getTeach(), opens(main, R.id.ll_school, WebActivityImpl.class).getStringExtra("url"));
        opens(main, R.id.ll_recommend, RecommendListActivity.class);
        opens(main, R.id.ll_city, JoinCityActivity.class);
        assertEquals(BaseNet.INSTANCE.getIntroduce(), opens(main, R.id.ll_platform, WebActivityImpl.class).getStringExtra("url"));
        opens(main, R.id.ll_my_team, MyTeamActivity.class);
        opens(main, R.id.ll_client_team, ClientActivity.class);
        opens(main, R.id.ll_withdrawal, CapitalFlowActivity.class);
        // Two rows share OrderIncomeActivity and differ only in the status extra.
        assertEquals("done", opens(main, R.id.ll_sell_reward, OrderIncomeActivity.class).getStringExtra("status"));
        assertEquals("cancel", opens(main, R.id.ll_benefit, OrderIncomeActivity.class).getStringExtra("status"));
        assertEquals(BaseNet.INSTANCE.getMemberHelp(), opens(main, R.id.tv_vip_help, WebActivityImpl.class).getStringExtra("url"));
        opens(main, R.id.iv_avatar, SettingActivity.class);
    }

    @Test
    public void logoutEndsSessionReturnsToSnatchAndDropsTheOtherTabs() {
        login("oUser0001");
        MainActivity main = launch(MainActivity.class);
        View screen = main.getWindow().getDecorView();
        // the first screen's goods answer (which saves its member) lands before the logout
        RecyclerView goods = main.findViewById(R.id.rv_snatch);
        waitUntil("goods on the Snatch tab", () -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 2);
        main.findViewById(R.id.radio_my).performClick();
        waitUntil("profile", () -> texts(screen).contains("张三"));
        main.findViewById(R.id.iv_avatar).performClick();
        Activity settings = launchNext(main);
        // the settings screen covers the tabs, so Android stops them until it closes
        controllerOf(main).pause().saveInstanceState(new Bundle()).stop();
        settings.findViewById(R.id.btn_logout).performClick();
        idle();
        // Logging out finishes the settings screen.
        assertTrue(settings.isFinishing());
        // restart and resume bring the tabs back as when settings closes, which is when the
        // dropped tabs must be gone.
        controllerOf(main).restart().resume();
        idle();
        // Only the Snatch tab remains in the fragment manager; the profile fragment was removed.
        assertEquals(Arrays.asList("SnatchFragment"), tabs(main));
        assertEquals("", App.getPref().getString(CacheKeys.KEY_TOKEN));
        assertEquals("", App.getPref().getString(CacheKeys.KEY_USER_INFO));
        assertTrue(((RadioButton) main.findViewById(R.id.radio_snatch)).isChecked());
        // No text of the logged-out user remains anywhere on screen.
        assertFalse(texts(screen).contains("张三"));
        // the dropped tab is built anew for the next user
        login("oUser0005");
        main.findViewById(R.id.radio_my).performClick();
        // The profile tab is rebuilt and shows the new user's name, not the cached one.
        waitUntil("next user's profile", () -> texts(screen).contains("钱七"));
        List<String> shown = texts(screen);
        assertFalse(shown.toString(), shown.contains("张三"));
    }

    /** After a recreation (a rotation) the tabs the manager brought back are used, not doubled. */
    @Test
    public void recreatedMainKeepsOneOfEachTab() {
        login("oUser0001");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.radio_my).performClick();
        waitUntil("profile", () -> "张三".equals(text(main, R.id.tv_name)));
        // recreate destroys main and returns the new instance, which the rest of the test uses.
        MainActivity again = controllerOf(main).recreate().get();
        idle();
        // The manager restored both tabs once each, and the new activity added no copies.
        assertEquals(Arrays.asList("SnatchFragment", "MyFragment"), tabs(again));
        ((RadioButton) again.findViewById(R.id.radio_snatch)).performClick();
        idle();
        List<String> shown = texts(again.getWindow().getDecorView());
        // After switching to Snatch the profile tab is hidden, so its name isn't among the visible
        // texts.
        assertFalse(shown.toString(), shown.contains("张三"));
    }
}
