/*
 * Drives the city-partner application screen end to end against the test server. One test picks a
 * region, types every field with the code the server texted, and checks the confirmation dialog,
 * the stored application and that the screen closes. The other presses submit after each field in
 * turn and reads the toast that names the next missing or bad field. Both open the region picker
 * through openRegions, which gathers the picker's three wheels by walking the dialog's view tree
 * with collect. Fields are written with type and read back with text.
 */
package com.mivavel.pdd.city;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivavel.pdd.App;
import com.mivavel.pdd.AppTestCase;
import com.mivavel.pdd.R;
import com.mivavel.pdd.activity.JoinCityActivity;
import com.mivavel.pdd.cache.CacheKeys;

import org.jaaksi.pickerview.widget.PickerView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Applying to join as a city partner. */
public class JoinCityTest extends AppTestCase {
    private static final String PHONE = "13700000026";

    @Test
    public void appliesWithARegionAndTheTextedCode() {
        login("oUser0001");
        JoinCityActivity join = launch(JoinCityActivity.class);
        // The wheels come back in view-tree order, which the assertions below show is province,
        // city, county.
        List<PickerView> wheels = openRegions(join);
        // Moving the middle wheel to its second entry refills the third wheel, whose first entry
        // is then the county checked next. The first wheel is left alone, so the first province
        // stays picked.
        wheels.get(1).setValue(1);
        assertEquals("涪城区", wheels.get(2).getDisplayedValues()[0]);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The chosen region is shown as the three wheel values joined by spaces, province first.
        assertEquals("四川省 绵阳市 涪城区", text(join, R.id.tv_city));
        type(join, R.id.ed_money, "50万");
        type(join, R.id.ed_name, "赵六");
        type(join, R.id.ed_phone, PHONE);
        join.findViewById(R.id.btn_code).performClick();
        waitUntil("the code is sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the code button stays disabled; the second test shows that a
        // failed send enables it again.
        assertFalse(join.findViewById(R.id.btn_code).isEnabled());
        // The typed code is the one the server recorded for this phone, so the server-side code
        // check passes.
        type(join, R.id.ed_code, server.lastCode(PHONE));
        type(join, R.id.ed_email, "zl@example.com");
        type(join, R.id.ed_reason, "熟悉本地商户");
        join.findViewById(R.id.btn_commit).performClick();
        // The submit is answered asynchronously, so the test waits until the latest dialog is an
        // AlertDialog before reading its message.
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("我们已收到您的加盟申请，客服人员将尽快与您联系。", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // The stored application carries the city's id rather than its displayed name, together
        // with the county name, mobile and principal typed above.
        JsonObject a = server.lastApplication();
        assertEquals("510700", a.get("cityId").getAsString());
        assertEquals("涪城区", a.get("countyName").getAsString());
        assertEquals(PHONE, a.get("mobile").getAsString());
        assertEquals("赵六", a.get("principal").getAsString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The screen finishes only after the confirmation's positive button is clicked and idle
        // has run.
        assertTrue(join.isFinishing());
    }

    @Test
    public void fieldsAreCheckedInOrderAndAWrongCodeIsRefused() {
        // No login and nothing filled in, so the first submit names the city as the missing field.
        JoinCityActivity join = launch(JoinCityActivity.class);
        // commit returns the newest toast, so each assertion reads the message of the check that
        // stopped this submit.
        assertEquals("请选择意向城市", commit(join));
        openRegions(join);
        // Confirming without moving any wheel picks each wheel's first entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("四川省 成都市 锦江区", text(join, R.id.tv_city));
        assertEquals("请输入可支配流动资金", commit(join));
        type(join, R.id.ed_money, "50万");
        assertEquals("请输入负责人", commit(join));
        type(join, R.id.ed_name, "赵六");
        // Ten digits, one short, fails the phone check both on submit and on the code button.
        type(join, R.id.ed_phone, "1370000002");
        assertEquals("请输入正确的电话号码", commit(join));
        join.findViewById(R.id.btn_code).performClick();
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        type(join, R.id.ed_phone, PHONE);
        // a code request that fails (nothing listens at that port) ends the countdown with it
        App.getPref().put(CacheKeys.KEY_BASE_URL, "http://127.0.0.1:1");
        join.findViewById(R.id.btn_code).performClick();
        // The button is disabled at once on click, before the failing request ends.
        assertFalse(join.findViewById(R.id.btn_code).isEnabled());
        waitUntil("the button back", () -> join.findViewById(R.id.btn_code).isEnabled());
        assertEquals("获取验证码", text(join, R.id.btn_code));
        // Restores the test server's address so that the later submit reaches it.
        App.getPref().put(CacheKeys.KEY_BASE_URL, server.baseUrl());
        assertEquals("请输入验证码", commit(join));
        // Any six digits pass the screen's own checks; only the server compares them with a texted
        // code.
        type(join, R.id.ed_code, "123456");
        assertEquals("请输入联系邮箱", commit(join));
        type(join, R.id.ed_email, "zl@example.com");
        assertEquals("请输入申请理由", commit(join));
        type(join, R.id.ed_reason, "熟悉本地商户");
        // no code was ever texted to this phone: the server refuses the application
        commit(join);
        waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused application is neither stored by the server nor closes the screen.
        assertNull(server.lastApplication());
        assertFalse(join.isFinishing());
    }

    /** Opens the region picker once areas.json is read; returns its wheels. */
    private List<PickerView> openRegions(JoinCityActivity join) {
        join.findViewById(R.id.tv_city).performClick();
        List<PickerView> wheels = new ArrayList<>();
        // The picker is a dialog, so its wheels are found by type inside that dialog's window
        // rather than inside the activity.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        assertEquals(3, wheels.size());
        // The wheels exist at once but are filled only after the area data is read, so the test
        // waits for the first province to appear.
        waitUntil("the regions", () -> "四川省".equals(wheels.get(0).getDisplayedValues()[0]));
        return wheels;
    }

    /**
     * Pre-order walk: adds v when it is a PickerView, then recurses into each child only when v is
     * a ViewGroup. For a plain view the loop condition is false at once.
     */
    private static void collect(View v, List<PickerView> out) {
        if (v instanceof PickerView) out.add((PickerView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static String commit(JoinCityActivity join) {
        join.findViewById(R.id.btn_commit).performClick();
        // Returns the newest toast, which is an earlier one if this click showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(JoinCityActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(JoinCityActivity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }
}
