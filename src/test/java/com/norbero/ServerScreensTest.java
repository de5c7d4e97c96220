/*
 * Runs the screens that fetch from or post to StandIn.server, each from a fresh activity, and
 * checks what they show, store in PreferenceUtil and send. Answers arrive on other threads, so the
 * tests pump the main looper through StandIn.await, and next waits for a started activity before
 * checking its class. signIn stores a phone number before each test. Some tests switch to another
 * number whose server record differs, and StandIn.down brings out the screens' failure toasts
 * while the server is stopped.
 */
package com.norbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbero.activity.KMActivity;
import com.norbero.activity.LockSuccessActivity;
import com.norbero.activity.MainActivity;
import com.norbero.activity.MyMessageActivity;
import com.norbero.activity.NearByActivity;
import com.norbero.activity.SecurityDepositActivity;
import com.norbero.url.HttpURL;
import com.norbero.utils.PreferenceUtil;

import java.time.Duration;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The screens that talk to the stand-in server, from their start. */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {

    static final String PHONE = "13800000000";
    Application app;
    PreferenceUtil prefs;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceUtil.getInstance(app);
        prefs.setUserTel(PHONE);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a, Class<?> expected) {
        // peek leaves the intent queued, so the following get returns that same intent.
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void splashStoresUserAndStandardCountsDownAndOpensNearBy() {
        // The server's own record for this number supplies the expected value of each stored
        // field.
        Map<String, String> user = StandIn.server.user(PHONE);
        // Registrations build up across tests on the shared server, so only growth past this count
        // belongs to this splash.
        int registered = StandIn.server.registrations.size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash's requests finish in any order, so all four signs are awaited before any is
        // checked.
        StandIn.await(() -> ((ImageView) main.findViewById(R.id.img_start)).getDrawable() != null
                && !prefs.getString("mFullName", "").isEmpty() && !prefs.getString("mCSMessage", "").isEmpty()
                && StandIn.server.registrations.size() > registered);
        // Money is stored in the Double's string form, so a record balance of 5 is stored as 5.0.
        assertEquals(Double.parseDouble(user.get("balance")) + "", prefs.getString("mBalanceMoney", ""));
        assertEquals(Double.parseDouble(user.get("deposit")) + "", prefs.getString("mDepositMoney", ""));
        assertEquals(user.get("name"), prefs.getString("mFullName", ""));
        assertEquals(user.get("card"), prefs.getString("userCARID", ""));
        assertEquals("1", prefs.getString("mCSTANDARD", ""));
        Map<String, String> reg = StandIn.server.registrations.get(StandIn.server.registrations.size() - 1);
        assertEquals(PHONE, reg.get("UserTel"));
        assertEquals(JPushInterface.getRegistrationID(app), reg.get("JPushId"));
        // Each second of main-looper time lowers the skip label by one, from 2 after the first
        // second to 0 after the third.
        for (String count : new String[]{"2", "1", "0"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals("跳过广告  " + count, text(main, R.id.tv_djs));
        }
        // Another 500 ms after the label reaches 0 starts NearByActivity, 3.5 s after setup in
        // all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        next(main, NearByActivity.class);

        // Back during the countdown: the closed screen opens nothing (the answers are cached now).
        ActivityController<MainActivity> back = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Back one second into the countdown, followed by full teardown, must leave no start
        // pending even after three more seconds pass.
        back.get().onBackPressed();
        back.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(back.get()).getNextStartedActivity());

        MainActivity skipped = Robolectric.buildActivity(MainActivity.class).setup().get();
        skipped.findViewById(R.id.tv_djs).performClick();
        next(skipped, NearByActivity.class);
        assertTrue(skipped.isFinishing());
        MainActivity tapped = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the image opens the ad screen with the page address in detailHomeURL.
        tapped.findViewById(R.id.img_start).performClick();
        assertEquals("http://ads.example/Index/myindex",
                next(tapped, com.norbero.activity.ADHomePageMainActivity.class).getStringExtra("detailHomeURL"));
    }

    @Test
    public void depositRefundGoesBackToThePayAccount() throws Exception {
        // This number's record holds the pay account that the success toast must name.
        prefs.setUserTel("13700000000");
        String deposit = StandIn.server.user("13700000000").get("deposit");
        SecurityDepositActivity a = Robolectric.buildActivity(SecurityDepositActivity.class).setup().get();
        StandIn.await(() -> text(a, R.id.tv_depositNum).equals(deposit) && !text(a, R.id.tv_notice).isEmpty());
        assertEquals(a.getString(R.string.deposit_notice, "1"), text(a, R.id.tv_notice));
        a.findViewById(R.id.tv_exit_deposit).performClick();
        View refund = ShadowDialog.getLatestDialog().findViewById(R.id.tv_deposit_cancel);
        // The server goes down once the refund account has come back: the refund itself fails.
        shadowOf(Looper.getMainLooper()).idle();
        refund.performClick();
        // Polls every 20 ms, up to 250 times (5 s), until work reaches the main looper, and only
        // then stops the server.
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        StandIn.down(() -> StandIn.await(() -> "退押金失败，请检查网络后重试！".equals(ShadowToast.getTextOfLatestToast())));
        // With the server back, the same button completes the refund and opens BalanceActivity.
        refund.performClick();
        next(a, com.norbero.activity.BalanceActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(StandIn.server.user("13700000000").get("payAccount")));
        assertEquals(0, Double.parseDouble(StandIn.server.user("13700000000").get("deposit")), 0);
    }

    @Test
    public void lockSuccessShowsTheRideAndSendsWhereTheBikeWasLocked() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS is permitted and enabled so that the screen can receive the simulated fix below.
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The nearby screen is opened first so that starting the lock-success screen can be seen
        // to finish it.
        NearByActivity near = Robolectric.buildActivity(NearByActivity.class).setup().get();
        // The summary is one string of fields separated by 、, each a label, a colon and a value.
        Intent summary = new Intent().putExtra("SubMsg",
                "订单：1、设备号：654321、余额：5.0、费用：3.5元、骑行时间：10分钟、VIP：否、保险：1.0");
        LockSuccessActivity a = Robolectric.buildActivity(LockSuccessActivity.class, summary).setup().get();
        assertTrue(near.isFinishing());
        assertEquals("5.0", text(a, R.id.tv_balance_lock_success));
        assertEquals("10分钟", text(a, R.id.tv_cycling_time));
        // The shown expense adds the insurance to the fee: 3.5 + 1.0 = 4.5.
        assertEquals("4.5元", text(a, R.id.tv_expense_lock_success));
        assertEquals("1.0元", text(a, R.id.tv_balance_insurance));
        // A VIP value of 否 hides the VIP marker.
        assertEquals(View.GONE, a.findViewById(R.id.tv_isvip).getVisibility());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Lat is matched by prefix, because the posted number may carry more digits than the
        // fix's.
        StandIn.await(() -> !StandIn.server.fencePoints.isEmpty() && StandIn.server.closeAddresses.stream()
                .anyMatch(r -> "654321".equals(r.get("deviceNo")) && r.get("Lat").startsWith("22.5431")));
        a.findViewById(R.id.img_fl).performClick();
        assertEquals(HttpURL.ADurl + PHONE, next(a, com.norbero.activity.ADDialog2Activity.class).getStringExtra("detailURL"));
        a.findViewById(R.id.image_back_lock_success).performClick();
        // Leaving by the back image puts an mCloseaaa extra, set to its own name, on the intent
        // for NearByActivity.
        assertEquals("mCloseaaa", next(a, NearByActivity.class).getStringExtra("mCloseaaa"));

        // An intent with payamount and deviceno instead of SubMsg shows only the paid amount and
        // hides the expense line.
        Intent paid = new Intent().putExtra("payamount", "2.0").putExtra("deviceno", "654321");
        LockSuccessActivity b = Robolectric.buildActivity(LockSuccessActivity.class, paid).setup().get();
        assertEquals("2.0", text(b, R.id.tv_balance_lock_success));
        assertEquals(View.GONE, b.findViewById(R.id.tv_expense).getVisibility());
        // The hardware back key sends a different extra, mHide, from the one the back image sends.
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("消失", next(b, NearByActivity.class).getStringExtra("mHide"));
    }

    @Test
    public void activityCentreListsTheServersActivities() {
        KMActivity a = Robolectric.buildActivity(KMActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView_km);
        // The server lists three activities, so the test waits until all three are in the adapter.
        StandIn.await(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 1, 1);
        assertEquals("http://ads.example/active/2", next(a, com.norbero.activity.KmDetailActivity.class).getStringExtra("toWhere"));
        a.findViewById(R.id.image_back_action_center).performClick();
        next(a, NearByActivity.class);
    }

    /** Scrolls the list to the edge the finger pulls from, then pulls by dy. */
    static void pull(View v, ListView list, float dy) {
        // A pull down (dy > 0) starts from the first row and a pull up from the last, so each
        // gesture reaches the list edge it needs.
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // Down, move and up at x = 10, with the finger going from y = 200 to 200 + dy over 100 ms;
        // for dy = -150 it ends at y = 50.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
    }

    @Test
    public void myMessagesPageOnPullAndOpenLinks() {
        MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_query_all);
        View pullView = a.findViewById(R.id.pull_refresh_view_fragment_query_all);
        StandIn.await(() -> list.getAdapter().getCount() == 10);
        pull(pullView, list, -150);
        // Pulling up loads a second page with 2 more rows, 12 in all.
        StandIn.await(() -> list.getAdapter().getCount() == 12);
        pull(pullView, list, -150);
        StandIn.await(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        // A pull that finds no more data leaves the page number at 2.
        assertEquals(2, (int) ReflectionHelpers.getField(a, "page"));
        pull(pullView, list, 150);
        // Pulling down reloads from the first page, back to 10 rows.
        StandIn.await(() -> list.getAdapter().getCount() == 10);
        // Row 2 is a message with a link, so clicking its body starts an ACTION_VIEW intent for
        // that link.
        View item = list.getAdapter().getView(2, null, list);
        item.findViewById(R.id.rl_message).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://ads.example/active/2", view.getDataString());
        // The same row view, recycled for a message without a link, opens nothing.
        list.getAdapter().getView(3, item, list).findViewById(R.id.rl_message).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        // An answer that is not JSON is a failed request.
        ReflectionHelpers.setField(a, "url", HttpURL.BASE + "/img/top.png");
        pull(pullView, list, 150);
        StandIn.await(() -> "请求失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedOrIncompleteAnswersLeaveTheScreensAsTheySay() {
        // The splash run with this number must leave the preset balance of 7.0 as it was, as
        // checked below.
        prefs.setUserTel("13600000000");
        prefs.setString("mBalanceMoney", "7.0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> !prefs.getString("mCSMessage", "").isEmpty());
        // 3.5 s covers the whole countdown: three seconds for the label and 500 ms before the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        next(main, NearByActivity.class);
        assertEquals("7.0", prefs.getString("mBalanceMoney", ""));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        StandIn.down(() -> {
            Robolectric.buildActivity(KMActivity.class).setup();
            StandIn.await(() -> "请求失败,请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
            // Clearing the toasts keeps the second await from matching the first screen's toast.
            ShadowToast.reset();
            Robolectric.buildActivity(MyMessageActivity.class).setup();
            StandIn.await(() -> "请求失败,请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
        });
    }
}
