/*
 * Drives sign-in end to end under Robolectric: the server's setWechatOpenid picks which account
 * the next WeChat answer signs in. A tap on the gated Order tab, or a code 3 answer, raises the
 * login offer, and accepting it makes the app start an intent that weChatAnswers replays into
 * WXCallbackActivity. start waits until the Snatch tab's goods arrive, so every test that uses it
 * begins after the first screen's requests have answered. Outcomes are read from tab visibilities,
 * toasts, the DialogBindPhone fragment, the token and user info in App's preferences, and the
 * server's own user record.
 */
package com.mivavel.pdd.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mivavel.pdd.App;
import com.mivavel.pdd.AppTestCase;
import com.mivavel.pdd.R;
import com.mivavel.pdd.activity.AddressInputActivity;
import com.mivavel.pdd.activity.MainActivity;
import com.mivavel.pdd.cache.CacheKeys;
import com.mivavel.pdd.fragment.DialogBindPhone;
import com.mivavel.pdd.wx.WX;
import com.mivavel.pdd.wx.WXCallbackActivity;
import com.mivavel.pdd.wx.WXTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, binding a phone, the WeChat callback and the handel rules (codes 0, 3, other). */
public class LoginTest extends AppTestCase {
    /**
     * loginOffer finds the dialog by searching its visible texts for this exact string, so a
     * change in the app's wording makes every lookup return null.
     */
    private static final String TITLE = "此功能需要登录之后才能使用，现在去登录？";

    private MainActivity start() {
        MainActivity main = launch(MainActivity.class);
        RecyclerView goods = main.findViewById(R.id.rv_snatch);
        // More than two items are awaited, not just an adapter, so a test proceeds only once the
        // server's goods list has been bound.
        waitUntil("goods on the Snatch tab", () -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 2);
        return main;
    }

    /**
     * Scans every dialog Robolectric recorded as shown and returns the first AlertDialog still
     * showing with the title text; null when none is, which the code-handling test uses to assert
     * that no offer appeared.
     */
    private AlertDialog loginOffer() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && texts(d.getWindow().getDecorView()).contains(TITLE)) return (AlertDialog) d;
        return null;
    }

    /** WeChat's answer to the app's request, opened as Android opens the .wxapi.WXEntryActivity alias. */
    private WXCallbackActivity weChatAnswers() {
        // Runs work posted to the main looper first, so the start triggered by the accepted offer
        // is recorded before it is read.
        idle();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each start is seen
        // once; a second weChatAnswers needs a new request.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertTrue(String.valueOf(answer), answer != null && answer.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
        // The intent is copied and only its component replaced, so its extras reach
        // WXCallbackActivity unchanged, and launch registers the activity for teardown.
        return launch(WXCallbackActivity.class, new Intent(answer).setClass(app, WXCallbackActivity.class));
    }

    /** Taps the gated Order tab, accepts the login offer and lets WeChat answer. */
    private void signInFromOrderTab(MainActivity main) {
        main.findViewById(R.id.radio_order).performClick();
        idle();
        // While signed out the tap doesn't switch tabs: the Snatch tab stays checked and the offer
        // is shown instead.
        assertTrue(((RadioButton) main.findViewById(R.id.radio_snatch)).isChecked());
        loginOffer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        weChatAnswers();
    }

    private DialogBindPhone bindDialog(MainActivity main) {
        // Returns the first DialogBindPhone among the activity's fragments, null until the app has
        // added it; waitUntil polls this.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DialogBindPhone) return (DialogBindPhone) f;
        return null;
    }

    private static String pref(String key) {
        return App.getPref().getString(key);
    }

    @Test
    public void orderTabGateLogsInWithWeChatAndShowsTabsByGrade() {
        MainActivity main = start();
        // This openid's server account has the member grade, which decides the tabs asserted
        // below.
        server.setWechatOpenid("oVip0002");
        signInFromOrderTab(main);
        waitUntil("member tabs", () -> main.findViewById(R.id.radio_vip).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.radio_material).getVisibility());
        // The member grade shows radio_vip and radio_material and hides radio_my; the bind test
        // shows the reverse for a grade-1 account.
        assertEquals(View.GONE, main.findViewById(R.id.radio_my).getVisibility());
        assertFalse(pref(CacheKeys.KEY_TOKEN).isEmpty());
        assertTrue(pref(CacheKeys.KEY_USER_INFO), pref(CacheKeys.KEY_USER_INFO).contains("李四"));
        // signed in, the Order tab opens
        main.findViewById(R.id.radio_order).performClick();
        idle();
        // The same tap now switches tabs, so the gate applies only while no token is kept.
        assertTrue(((RadioButton) main.findViewById(R.id.radio_order)).isChecked());
    }

    /** The answer to a share that comes in while the sign-in waits is not taken for the sign-in's. */
    @Test
    public void shareAnswerDuringSignInLeavesTheSignInWaiting() {
        MainActivity main = start();
        server.setWechatOpenid("oVip0002");
        main.findViewById(R.id.radio_order).performClick();
        idle();
        loginOffer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The sign-in's intent is taken off the queue before the share starts its own, so each
        // answer can be replayed separately.
        Intent signIn = shadowOf(app).getNextStartedActivity();
        WX.get().shareImgToSession(new byte[]{1});
        Intent share = shadowOf(app).getNextStartedActivity();
        // The share's answer is replayed first and must only close its activity; the member tabs
        // are expected only after the sign-in's own answer follows.
        assertTrue(launch(WXCallbackActivity.class, new Intent(share).setClass(app, WXCallbackActivity.class)).isFinishing());
        launch(WXCallbackActivity.class, new Intent(signIn).setClass(app, WXCallbackActivity.class));
        waitUntil("member tabs", () -> main.findViewById(R.id.radio_vip).getVisibility() == View.VISIBLE);
    }

    @Test
    public void newAccountBindsPhoneBeforeItsGradeIsShown() {
        // Starts as a signed-in member so the VIP tab is already visible when the new account
        // signs in.
        login("oVip0002");
        MainActivity main = start();
        waitUntil("member tabs", () -> main.findViewById(R.id.radio_vip).getVisibility() == View.VISIBLE);
        App.getPref().put(CacheKeys.KEY_TOKEN, "");   // the member logged out; a new WeChat account signs in
        server.setWechatOpenid("oNew0100");
        signInFromOrderTab(main);
        waitUntil("bind phone dialog", () -> bindDialog(main) != null);
        DialogBindPhone bind = bindDialog(main);
        // While the bind dialog is open the previous member's tabs remain; the new account's grade
        // is shown only after binding.
        assertEquals(View.VISIBLE, main.findViewById(R.id.radio_vip).getVisibility());
        View v = bind.getView();
        Button code = v.findViewById(R.id.btn_code);
        ((EditText) v.findViewById(R.id.ed_phone)).setText("13912345678");
        // Sending the code disables the button and puts a countdown with a number of seconds in
        // its text, both checked after the sent toast.
        code.performClick();
        waitUntil("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(code.isEnabled());
        assertTrue(code.getText().toString(), code.getText().toString().matches("重发（\\d+秒）"));
        ((EditText) v.findViewById(R.id.ed_code)).setText(server.lastCode("13912345678"));
        // The code typed above is the one the server recorded for this number, so confirming
        // succeeds.
        v.findViewById(R.id.btn_confirm).performClick();
        // After binding, the grade-1 tabs replace the member tabs and the dialog is removed.
        waitUntil("grade 1 tabs", () -> main.findViewById(R.id.radio_my).getVisibility() == View.VISIBLE);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.radio_vip).getVisibility());
        assertFalse(bind.isAdded());
        // The server's user record confirms that the number was stored, beyond the toast.
        assertEquals("13912345678", server.userInfo("oNew0100").get("mobile").getAsString());
    }

    @Test
    public void bindPhoneRefusesEmptyFieldsAndWrongCodeAndCancelEndsSession() {
        MainActivity main = start();
        server.setWechatOpenid("oNew0101");
        signInFromOrderTab(main);
        waitUntil("bind phone dialog", () -> bindDialog(main) != null);
        DialogBindPhone bind = bindDialog(main);
        View v = bind.getView();
        Button code = v.findViewById(R.id.btn_code);
        // An empty phone is refused before any request, so the toast is asserted without waiting.
        code.performClick();
        assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.ed_phone)).setText("1391234");
        // The seven-digit number's refusal is awaited, so it may come after a round trip;
        // afterwards the button is enabled again with its first text.
        code.performClick();
        waitUntil("refused number", () -> "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(code.isEnabled()); // the countdown ended with the refusal
        assertEquals("获取验证码", code.getText().toString());
        ((EditText) v.findViewById(R.id.ed_phone)).setText("13912345678");
        code.performClick();
        waitUntil("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming with an empty code field is refused at once, like the empty phone.
        v.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.ed_code)).setText("000000");
        // A wrong code is refused by the server: the dialog stays added, the record's mobile stays
        // empty and the session is kept.
        v.findViewById(R.id.btn_confirm).performClick();
        waitUntil("server refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isAdded());
        assertEquals("", server.userInfo("oNew0101").get("mobile").getAsString());
        assertFalse(pref(CacheKeys.KEY_TOKEN).isEmpty());
        // Cancelling the dialog clears the token, so an account without a bound phone isn't left
        // signed in.
        v.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(bind.isAdded());
        assertEquals("", pref(CacheKeys.KEY_TOKEN));
    }

    @Test
    public void handelSavesMemberOnCode0ShowsOtherCodesAndEndsSessionOnCode3() {
        // Signs in, then blanks the user info so that its refill proves the code 0 answer saved
        // its member.
        login("oUser0001");
        server.setWechatOpenid("oUser0001");
        App.getPref().put(CacheKeys.KEY_USER_INFO, "");
        // The form starts its first request on launch, with pkid passed as a long extra.
        AddressInputActivity form = launch(AddressInputActivity.class, new Intent(app, AddressInputActivity.class).putExtra("pkid", 1L));
        // code 0 (the region list): the member of the answer is kept as the user info
        waitUntil("member saved", () -> pref(CacheKeys.KEY_USER_INFO).contains("张三"));
        // another code: the server message, the session stays and no login is offered
        form.findViewById(R.id.btn_confirm).performClick();
        // With its fields empty, confirm gets an answer with another code, whose message comes
        // back as a toast.
        waitUntil("server message", () -> "请填写收货人".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pref(CacheKeys.KEY_TOKEN).isEmpty());
        assertNull(loginOffer());
        // code 3 (the session is no longer valid): session cleared, login offered
        App.getPref().put(CacheKeys.KEY_TOKEN, "expired");
        form.findViewById(R.id.btn_confirm).performClick();
        waitUntil("login offer", () -> loginOffer() != null);
        // Both preference values are cleared before the offer is even accepted.
        assertEquals("", pref(CacheKeys.KEY_TOKEN));
        assertEquals("", pref(CacheKeys.KEY_USER_INFO));
        loginOffer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        weChatAnswers();
        // Replaying the WeChat answer for the same openid saves the member again and stores a new
        // token.
        waitUntil("signed in again", () -> pref(CacheKeys.KEY_USER_INFO).contains("张三"));
        assertFalse(pref(CacheKeys.KEY_TOKEN).isEmpty());
    }

    @Test
    public void weChatCallbackHandsTheAnswerToWxAndCloses() {
        MainActivity main = launch(MainActivity.class);
        String[] got = new String[1];
        // WXTool.Auth is called directly with main as context; got is a one-element array so the
        // anonymous callback can write to it.
        WXTool.Auth(main, new WXTool.AuthCallback() {
            @Override
            public void success(String msg) {
                got[0] = msg;
            }

            @Override
            public void error(String msg) {
                got[0] = "error " + msg;
            }
        });
        // The callback must have run by the time weChatAnswers returns, since got is asserted
        // right after without waiting.
        WXCallbackActivity callback = weChatAnswers();
        assertNotNull(got[0]);
        assertFalse(got[0], got[0].startsWith("error"));
        // WXCallbackActivity finishes itself after handing the answer over.
        assertTrue(callback.isFinishing());
    }
}
