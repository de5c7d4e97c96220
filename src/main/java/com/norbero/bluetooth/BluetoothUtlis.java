/*
 * Opens a Bluetooth LE lock through one shared instance that binds BLEService, scans for a given
 * MAC address, connects, fetches a token and opens the lock. openlock schedules a scan 1800 ms
 * later. A matching scan result calls lj, whose connection listener calls getToken and then oplock
 * once services are discovered. The result goes to the CallBack stored by the latest openlock
 * call. The code shares the static context, the bound service, the timer array and openFalg, which
 * closeBluetooth clears to stop retries, and also keeps string settings in one SharedPreferences
 * file.
 */
package com.norbero.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.norbero.bluetooth.blelibrary.config.LockType;
import com.norbero.bluetooth.blelibrary.inter.IBLE;
import com.norbero.bluetooth.blelibrary.inter.OnConnectionListener;
import com.norbero.bluetooth.blelibrary.inter.OnDeviceSearchListener;
import com.norbero.bluetooth.blelibrary.service.BLEService;
import com.norbero.bluetooth.blelibrary.utils.GlobalParameterUtils;
import com.norbero.bluetooth.sunshinelibrary.utils.ToastUtils;
import com.norbero.utils.PreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothUtlis {

    /**
     * Overwritten by every getInstance call, so the latest caller's Context is used for binding,
     * preferences and toasts.
     */
    private static Context context;
    private static BluetoothUtlis bu;
    public static final String SHARED_KEY_CONFIG_METHOD = "upload_method";
    public static final String SHARED_KEY_CONFIG_IP = "server_ip";
    public static final String SHARED_KEY_SETTINGS_VALUE = "case_values";
    private static final String SHARED_VALUES = "diagnostic_settings_value";
    /**
     * Set when the binding from initBle connects and cleared on disconnect; every IBLE call goes
     * through it.
     */
    private BLEService mBleService;
    /**
     * Replaced by each openlock call; the scan task reports false to it and oplock reports true.
     */
    private  CallBack McallBack;
    /**
     * 打开BLE服务
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBleService = ((BLEService.LocalBinder) iBinder).getService();
            Log.e("TAG", "支持BLE   78");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBleService = null;
            Log.e("TAG", "支持BLE   84");
        }
    };
    /**
     * 打开蓝牙
     */
    public void initBle() {
        Log.e("TAG", "init ble");
        Intent gattServiceIntent = new Intent(context, BLEService.class);
        // The connection arrives asynchronously through mServiceConnection, so on first use
        // mBleService is still null right after this call.
        boolean bound = context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (bound) {
            Log.e("TAG", "蓝牙服务启动成功");
        } else {
            Log.e("TAG", "蓝牙服务启动失败");
        }
        // 判断是否支持BLE
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtils.showMessage("不支持BLE");
            Log.e("TAG", "不支持BLE");
        } else {
            final BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                ToastUtils.showMessage("不支持BLE");
                Log.e("TAG", "不支持BLE");
            } else {
                if (!mBluetoothAdapter.isEnabled()) {
                    // Nothing waits for the adapter to turn on here; scanning starts only after
                    // openlock's 1800 ms delay.
                    mBluetoothAdapter.enable();
                }
            }

        }

    }

    /**
     * Throws NullPointerException while mBleService is null, that is, before onServiceConnected or
     * after onServiceDisconnected.
     */
    public IBLE getIBLE() {
        return mBleService.getIBLE();
    }



    /**
     * 设置软件的配置信息
     */
    public void sharedSave(String key, String value) {
        // Every key shares one private file named by SHARED_VALUES; commit writes synchronously
        // and its result is ignored.
        SharedPreferences shared = context.getSharedPreferences(SHARED_VALUES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 获取软件的配置信息
     */
    public String sharedGet(String key) {
        SharedPreferences sharedInfo = context.getSharedPreferences(SHARED_VALUES, Context.MODE_PRIVATE);
        // A missing key yields an empty string, never null.
        return sharedInfo.getString(key, "");
    }


    /**
     * 打开锁
     */
    public boolean OpenLock() {
        return getIBLE().openLock();
    }

    public void Connect(String Address, OnConnectionListener Listener) {
        getIBLE().connect(Address, Listener);
    }
    private Timer[] mTimer;
    public static BluetoothUtlis getInstance(Context app) {
        context = app;
        if (bu == null) {
            bu = new BluetoothUtlis();
        }

        return bu;
    }

    public void openlock(final String mAddress, CallBack callBack) {
        // A new request first ends the previous one: closeBluetooth cancels its timer, which ends
        // its thread. oplock retries a failed open while openFalg is true.
        closeBluetooth();
        openFalg = true;
        McallBack = callBack;
        // A one-element array lets the scan listener and closeBluetooth cancel the timer and clear
        // its slot.
        mTimer = new Timer[]{new Timer()};
        // "duank" 为 "1" 表示之前已连接过，先断开
        if (mBleService != null && PreferenceUtil.getInstance(context).getString("duank", "0").equals("1")) {
            // lj stores "1" before connecting, so every open after the first disconnects first.
            // A service that is not bound yet holds no connection.
            getIBLE().disconnect();
        }
        initBle();
        final OnDeviceSearchListener onDeviceSearchListener = new OnDeviceSearchListener() {
            @Override
            public void onScanDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                if (bluetoothDevice != null) {
                    String mac = bluetoothDevice.getAddress();//MAC地址
                    // With RidingType 1 the timer is cancelled on the first device seen, whatever
                    // its address.
                    if (PreferenceUtil.getInstance(context).getInt("RidingType", 0) == 1) {
                        if (mTimer[0] != null) {
                            mTimer[0].cancel();
                            mTimer[0] = null;
                            Log.e("TAG", "取消定时器，执行");
                        }
                    }
                    Log.e("address", "address" + mac);
                    // The comparison is exact and case-sensitive, so mAddress must match the
                    // upper-case, colon-separated form that getAddress returns.
                    if (mac.equals(mAddress)) {
                        Log.e("TAG", "搜索到了");
                        getIBLE().stopScan();
                        // The scan was started from this timer's task, so the task has already
                        // run; cancelling only ends the timer thread and clears the slot.
                        if (mTimer[0] != null) {
                            mTimer[0].cancel();
                            mTimer[0] = null;
                            Log.e("TAG", "取消定时器，执行");
                        } else {
                            Log.e("TAG", "取消定时器，未执行");
                        }

                        lj(mAddress, context);

                    }
                }
            }
        };
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Any exception, including NullPointerException when the service is still
                    // unbound after the delay, is reported as solve(false).
                    getIBLE().startScan(onDeviceSearchListener);
                    Log.e("TAG", "正在搜索");
                } catch (Exception e) {
                    Log.e("TAG", e.getMessage());
                    McallBack.solve(false);
                }
            }
        };
        // Runs once after 1800 ms; the binding started by initBle must have connected by then, or
        // the scan fails.
        mTimer[0].schedule(mTimerTask, 1800);
    }
    public void lj(final String mAddress, final Context context) {
        PreferenceUtil.getInstance(context).setString("duank", "1");
        // With RidingType 1 no connection is made, so the callback is never given a result on this
        // path.
        if (PreferenceUtil.getInstance(context).getInt("RidingType", 0) == 1) {

        } else {
            GlobalParameterUtils.getInstance().setLockType(LockType.MTS);
            Connect(mAddress, new OnConnectionListener() {
                @Override
                public void onConnect() {
                    Log.e("TAG", "与蓝牙锁连接成功");
                }

                @Override
                public void onDisconnect(int status) {
                    // Only logs; the callback is not told, so after a failed connection no result
                    // is reported.
                    Log.e("TAG", "连接失败");
                }

                @Override
                public void onServicesDiscovered(String writeUuid, String notifyUuid) {
                    // The token is requested first, and the 200 ms sleep, which blocks the thread
                    // delivering this callback, comes before the first open attempt.
                    getIBLE().getToken();
                    SystemClock.sleep(200);
                    oplock(context);

                }
            });
        }
    }
    /**
     * Set by openlock and cleared only by closeBluetooth, so it stays true after a successful
     * open; oplock retries only while it is set.
     */
    boolean openFalg = false;
    /**
     * Before any openlock, mTimer is null and only the flag is cleared.
     */
    public void closeBluetooth() {
        openFalg = false;
        if (mTimer != null) {
            if (mTimer[0] != null) {
                mTimer[0].cancel();
                mTimer[0] = null;
            }
        }
    }

    /**
     * With RidingType 1 nothing happens. Otherwise a failed open repeats recursively, every
     * 200 ms with no count, while openFalg is true.
     */
    private void oplock(final Context context) {
        int RidingType = PreferenceUtil.getInstance(context).getInt("RidingType", 0);

        if (RidingType == 1) {


        } else {

                Log.e("TAG", "尝试开锁");
                boolean b = OpenLock();
                if (b) {
                    Log.e("TAG", "开锁成功");
                    // Goes to the callback from the latest openlock call.
                    McallBack.solve(true);
                } else {
                    Log.e("TAG", "开锁失败");
                    if(openFalg){
                        // The token may not have arrived yet: wait as lj does before trying again.
                        SystemClock.sleep(200);
                        oplock(context);
                    }

                }


        }
    }

}
