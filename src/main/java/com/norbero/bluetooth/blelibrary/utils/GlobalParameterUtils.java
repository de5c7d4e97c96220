/*
 * Process-wide singleton shared by the Bluetooth code: it stores the application Context, the lock
 * type and the current token, and sends lock-result broadcasts. setContext must run first, as it
 * does in App, because sendBroadcast uses the Context.
 */
package com.norbero.bluetooth.blelibrary.utils;

import android.content.Context;
import android.content.Intent;

import com.norbero.bluetooth.blelibrary.config.LockType;

/**
 * 蓝牙库的全局参数：应用 Context、锁类型、令牌；并发出锁回复的广播。
 */
public class GlobalParameterUtils {

    /** sendBroadcast 的值放在 Intent 的这个 extra 里 */
    public static final String EXTRA_DATA = "data";

    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final GlobalParameterUtils INSTANCE = new GlobalParameterUtils();
    private Context context;
    private LockType lockType;
    /**
     * Volatile because it is written from the GATT callback thread and read by openLock on the
     * caller's thread.
     */
    private volatile String token;

    public static GlobalParameterUtils getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // Storing the application Context avoids holding an Activity alive.
        this.context = context.getApplicationContext();
    }

    public void setLockType(LockType lockType) {
        this.lockType = lockType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** 只发给本应用 */
    public void sendBroadcast(String action, String value) {
        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra(EXTRA_DATA, value));
    }
}
