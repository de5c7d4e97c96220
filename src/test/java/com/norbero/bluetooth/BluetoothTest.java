package com.norbero.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import com.norbero.bluetooth.blelibrary.config.Config;
import com.norbero.bluetooth.blelibrary.service.BLEService;
import com.norbero.bluetooth.blelibrary.utils.GlobalParameterUtils;
import com.norbero.bluetooth.sunshinelibrary.utils.ConvertUtils;
import com.norbero.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = BluetoothTest.RealSleep.class)
public class BluetoothTest {
    private static final String MAC = "AA:BB:CC:DD:EE:FF";
    private Application app;
    private BluetoothAdapter adapter;
    private BLEService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = ((BluetoothManager) app.getSystemService(app.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        service = Robolectric.setupService(BLEService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), service.onBind(null));
    }

    @Test
    public void openLockSendsTheLocksToken() throws Exception {
        open(0);
    }

    /** Robolectric's SystemClock.sleep only moves its clock; here the app's waits take real time, as on a device. */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** After a restart the last lock is marked as connected and the service is not bound yet; the token comes late. */
    @Test
    public void openAfterARestartRetriesUntilTheTokenArrives() throws Exception {
        ReflectionHelpers.setStaticField(BluetoothUtlis.class, "bu", null);
        PreferenceUtil.getInstance(app).setString("duank", "1");
        open(500);
    }

    /** Opens the lock at MAC, whose token comes tokenDelay ms after it is asked, and sees the token sent back. */
    private void open(long tokenDelay) throws Exception {
        CountDownLatch solved = new CountDownLatch(1);
        BluetoothUtlis.getInstance(app).openlock(MAC, ok -> { if (ok) solved.countDown(); });
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        for (int i = 0; i < 100 && shadowAdapter.getLeScanCallbacks().isEmpty(); i++) Thread.sleep(50);
        shadowAdapter.getSingleLeScanCallback().onLeScan(ShadowBluetoothDevice.newInstance(MAC), -60, new byte[0]);

        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        ShadowBluetoothGatt lock = shadowOf(gatt);
        BluetoothGattService gattService = new BluetoothGattService(Config.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(Config.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(Config.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(Config.CCC_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(write);
        gattService.addCharacteristic(notify);
        lock.addDiscoverableService(gattService);
        lock.allowCharacteristicNotification(notify);
        // 锁：收到取令牌指令 tokenDelay 毫秒后通知令牌 a1b2c3d4
        BluetoothGattCallback appSide = lock.getGattCallback();
        List<String> received = new CopyOnWriteArrayList<>();
        lock.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int s, int n) { appSide.onConnectionStateChange(g, s, n); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int s) { appSide.onServicesDiscovered(g, s); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) { appSide.onDescriptorWrite(g, d, s); }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
                String hex = ConvertUtils.bytes2HexString(c.getValue());
                received.add(hex);
                if (hex.startsWith(Config.TOKEN_REQUEST)) {
                    new Thread(() -> {
                        SystemClock.sleep(tokenDelay);
                        notify.setValue(ConvertUtils.hexString2Bytes(Config.TOKEN_REPLY + "04a1b2c3d4"));
                        appSide.onCharacteristicChanged(g, notify);
                    }).start();
                }
            }
        });
        lock.notifyConnection(MAC);

        boolean opened = solved.await(5, TimeUnit.SECONDS);
        BluetoothUtlis.getInstance(app).closeBluetooth();
        assertTrue(opened);
        assertEquals(Config.OPEN_LOCK + "04a1b2c3d4", received.get(received.size() - 1));
    }

    @Test
    public void closeBluetoothBeforeScanCancelsIt() throws Exception {
        BluetoothUtlis bu = BluetoothUtlis.getInstance(app);
        bu.openlock(MAC, ok -> { });
        shadowOf(Looper.getMainLooper()).idle();
        bu.closeBluetooth();
        Thread.sleep(2300);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void lockRepliesBecomeBroadcasts() {
        service.getIBLE().connect(MAC, null);
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(Config.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        for (String reply : new String[]{"02020164", "020201ff", "05290412345678ffff", "05220102"}) {
            notify.setValue(ConvertUtils.hexString2Bytes(reply));
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        String[][] expected = {{"battery_action", "64"}, {"battery_action", ""},
                {"GET_IMEI_ACTION", "12345678"}, {"GET_WORK_STATUS", "05220102"}};
        assertEquals(expected.length, sent.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("com.sunshine.blelibrary.config." + expected[i][0], sent.get(i).getAction());
            assertEquals(expected[i][1], sent.get(i).getStringExtra(GlobalParameterUtils.EXTRA_DATA));
        }
    }

    @Test
    public void settingsAreKept() {
        BluetoothUtlis bu = BluetoothUtlis.getInstance(app);
        bu.sharedSave(BluetoothUtlis.SHARED_KEY_CONFIG_IP, "127.0.0.1");
        assertEquals("127.0.0.1", bu.sharedGet(BluetoothUtlis.SHARED_KEY_CONFIG_IP));
        assertEquals("", bu.sharedGet(BluetoothUtlis.SHARED_KEY_CONFIG_METHOD));
    }
}
