/*
 * Checks that the help entries on the order and deposit screens start the right screens, that each
 * of these closes from its back image, and that a login stores the number the report screens check
 * for. open does the start-and-close round trip for one entry and is reused for every entry.
 */
package com.norbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norbero.activity.GetOutOfLineActivity;
import com.norbero.activity.HotProblemActivity;
import com.norbero.activity.InToDepositActivity;
import com.norbero.activity.InToDepositDetailActivity;
import com.norbero.activity.InToMyOrderActivity;
import com.norbero.activity.InToOrderDetailActivity;
import com.norbero.activity.InToRegisterActivity;
import com.norbero.activity.IntegralActivity;
import com.norbero.activity.LoginActivity;
import com.norbero.activity.ReportBikeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The help screens' entries, and sign-in through the stand-in login screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Clicks the entry and opens the screen it starts on its layout, whose back image closes it. */
    static void open(Activity from, int entry, Class<? extends Activity> expected, int back) {
        from.findViewById(entry).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // The help screen is built from the started intent, so any extras the entry put there
        // reach it.
        Activity detail = Robolectric.buildActivity(expected, started).setup().get();
        detail.findViewById(back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void myOrderEntriesOpenTheirHelp() {
        Activity orders = Robolectric.buildActivity(InToMyOrderActivity.class).setup().get();
        // The order help screens, including HotProblemActivity, carry their back image under this
        // one id.
        int back = R.id.image_back_userAllOrderstate;
        open(orders, R.id.tv_aboutALL_orderKeep, InToOrderDetailActivity.class, back);
        open(orders, R.id.tv_aboutALL_orderFind, InToOrderDetailActivity.class, back);
        open(orders, R.id.tv_aboutALL_closeLock, InToOrderDetailActivity.class, back);
        // The open-lock entry leads to HotProblemActivity rather than to the order detail screen.
        open(orders, R.id.tv_aboutALL_openLock, HotProblemActivity.class, back);
        // This is the list screen's own back image, whose id differs from the help screens'.
        orders.findViewById(R.id.image_back_userAllOrder).performClick();
        assertTrue(orders.isFinishing());
    }

    @Test
    public void depositEntriesOpenTheirHelp() {
        Activity deposit = Robolectric.buildActivity(InToDepositActivity.class).setup().get();
        int back = R.id.image_back_userAllCoststate;
        open(deposit, R.id.tv_aboutALL_costWhy, InToDepositDetailActivity.class, back);
        open(deposit, R.id.tv_aboutALL_costBalance, InToDepositDetailActivity.class, back);
        open(deposit, R.id.tv_aboutALL_costCharge, InToDepositDetailActivity.class, back);
    }

    @Test
    public void registerAndRealNameShowTheirLayouts() {
        // One activity serves both forms, chosen by the data extra, and both layouts carry the
        // same back-image id.
        for (String data : new String[]{"register", "realName"}) {
            Intent intent = new Intent().putExtra("data", data);
            Activity a = Robolectric.buildActivity(InToRegisterActivity.class, intent).setup().get();
            a.findViewById(R.id.image_back_userAllAccountRegister).performClick();
            assertTrue(a.isFinishing());
        }
        // The points screen is only checked to build and lay out.
        assertNotNull(Robolectric.buildActivity(IntegralActivity.class).setup().get().getWindow().getDecorView());
    }

    @Test
    public void loginStoresTheNumberTheReportScreensRead() {
        // No @Before stores a phone number in this class, and Robolectric starts each test with
        // empty preferences, so this screen finds no user.
        Activity report = Robolectric.buildActivity(ReportBikeActivity.class).setup().get();
        report.findViewById(R.id.tv_commint_report).performClick();
        assertEquals("您未登录，请先登录在提交！", ShadowToast.getTextOfLatestToast());
        // The refusal also starts the login screen, which is built from that same intent.
        Intent toLogin = shadowOf(report).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.ed_phone_login)).setText("13800000000");
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(login.isFinishing());
        Activity fault = Robolectric.buildActivity(GetOutOfLineActivity.class).setup().get();
        // The refusal now names the missing fault and number rather than the login, so the number
        // stored by the login screen was read.
        fault.findViewById(R.id.tv_commint_gool).performClick();
        assertEquals("要选择故障信息和输入设备号后才可以提交", ShadowToast.getTextOfLatestToast());
    }
}
