/*
 * Bound service that owns one AndroidBle for its lifetime. Clients in the same process get it
 * through LocalBinder, and the lock link is closed when the service is destroyed.
 */
package com.norbero.bluetooth.blelibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.norbero.bluetooth.blelibrary.ble.AndroidBle;
import com.norbero.bluetooth.blelibrary.inter.IBLE;

/**
 * 绑定式服务，持有一个 IBLE。
 */
public class BLEService extends Service {

    private final IBinder mBinder = new LocalBinder();
    private IBLE mIBLE;

    /**
     * Returns the service object directly, so it works only for clients in this process.
     */
    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mIBLE = new AndroidBle(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Closes any open GATT link so it doesn't outlive the service.
        mIBLE.disconnect();
        super.onDestroy();
    }

    public IBLE getIBLE() {
        return mIBLE;
    }
}
