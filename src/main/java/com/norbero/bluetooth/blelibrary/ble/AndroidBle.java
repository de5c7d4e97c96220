/*
 * Implements the lock operations on the Android BLE API. connect opens a GATT link. Once it is
 * connected, services are discovered and notifications on the notify characteristic are switched
 * on. After the CCC descriptor is written, the listener's onServicesDiscovered runs on a new
 * thread. Each notification becomes lowercase hex and goes down a handler chain headed by Token,
 * which stores the lock's token; openLock then writes that token in a frame. The GATT handle and
 * write characteristic are shared between the caller's threads and the callback threads, hence
 * volatile.
 */
package com.norbero.bluetooth.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.norbero.bluetooth.blelibrary.config.Config;
import com.norbero.bluetooth.blelibrary.dispose.BaseHandler;
import com.norbero.bluetooth.blelibrary.dispose.impl.*;
import com.norbero.bluetooth.blelibrary.inter.IBLE;
import com.norbero.bluetooth.blelibrary.inter.OnConnectionListener;
import com.norbero.bluetooth.blelibrary.inter.OnDeviceSearchListener;
import com.norbero.bluetooth.blelibrary.utils.GlobalParameterUtils;
import com.norbero.bluetooth.sunshinelibrary.utils.ConvertUtils;

/**
 * 基于 Android BLE API 的 IBLE：每条通知转成十六进制交给处理链。
 */
public class AndroidBle implements IBLE {

    private final Context mContext;
    private final BluetoothAdapter mAdapter;
    /**
     * Head of the reply chain; the constructor links the other handlers after it, and each
     * notification enters here.
     */
    private final BaseHandler mChain = new Token();
    private volatile OnDeviceSearchListener mSearchListener;
    private volatile OnConnectionListener mListener;
    private volatile BluetoothGatt mGatt;
    private volatile BluetoothGattCharacteristic mWrite;

    /**
     * Calls the listener given to startScan, which sets it before scanning begins.
     */
    private final BluetoothAdapter.LeScanCallback mScanCallback =
            (device, rssi, scanRecord) -> mSearchListener.onScanDevice(device, rssi, scanRecord);

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mListener.onConnect();
                // Service discovery starts right after the connection is reported; its result
                // arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Frees the GATT client on any disconnect, including one started by the lock,
                // before the listener is told.
                gatt.close();
                mListener.onDisconnect(status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(Config.SERVICE_UUID);
            // On failure or a missing service it returns quietly and the listener's
            // onServicesDiscovered is not called.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(Config.NOTIFY_UUID);
            mWrite = service.getCharacteristic(Config.WRITE_UUID);
            if (mWrite == null || notify == null) {
                return;
            }
            // Turns on notifications locally; the lock sends them only once the CCC descriptor is
            // also set.
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor ccc = notify.getDescriptor(Config.CCC_UUID);
            if (ccc != null) {
                ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // When the descriptor write is queued, readiness is reported from
                // onDescriptorWrite instead of here.
                if (gatt.writeDescriptor(ccc)) {
                    return; // 写完描述符再回调
                }
            }
            // Reached when the descriptor is absent or its write couldn't start, so the listener
            // is still told.
            servicesReady();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only a CCC descriptor write signals readiness; other descriptor writes are ignored.
            if (Config.CCC_UUID.equals(descriptor.getUuid())) {
                servicesReady();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications carry no status, so each one is passed with GATT_SUCCESS; for example,
            // bytes 06 02 04 … become "060204…" and reach Token.
            mChain.handlerRequest(ConvertUtils.bytes2HexString(characteristic.getValue()), BluetoothGatt.GATT_SUCCESS);
        }
    };

    public AndroidBle(Context context) {
        // Keeps the application Context so the GATT connection doesn't hold an Activity alive.
        mContext = context.getApplicationContext();
        mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // setNext returns its argument, so this builds one line from Token through GetWorkStatus;
        // a reply goes to the first handler whose code it starts with.
        mChain.setNext(new Battery()).setNext(new GetDomain()).setNext(new GetDomain2()).setNext(new GetGSMId())
                .setNext(new GetGSMVersion()).setNext(new GetICCID()).setNext(new GetIMEI()).setNext(new GetIP())
                .setNext(new GetWorkStatus());
    }

    /** 监听者可能阻塞等锁的回复，而 GATT 回调是串行的，所以在新线程上回调 */
    private void servicesReady() {
        // The listener is read now, so a later connect with a new listener doesn't change who is
        // told.
        final OnConnectionListener listener = mListener;
        new Thread(() -> listener.onServicesDiscovered(Config.WRITE_UUID.toString(), Config.NOTIFY_UUID.toString())).start();
    }

    @Override
    public void startScan(OnDeviceSearchListener listener) {
        mSearchListener = listener;
        mAdapter.startLeScan(mScanCallback);
    }

    @Override
    public void stopScan() {
        mAdapter.stopLeScan(mScanCallback);
    }

    @Override
    public void connect(String address, OnConnectionListener listener) {
        // Drops any earlier connection first, so only one GATT link exists at a time.
        disconnect();
        mListener = listener;
        // Clearing the token makes openLock return false until this lock sends a new one.
        GlobalParameterUtils.getInstance().setToken(null);
        mGatt = mAdapter.getRemoteDevice(address).connectGatt(mContext, false, mGattCallback);
    }

    @Override
    public void disconnect() {
        BluetoothGatt gatt = mGatt;
        // The fields are cleared before closing, so write sees no link even while disconnect is
        // still running.
        mGatt = null;
        mWrite = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    @Override
    public void getToken() {
        write(Config.TOKEN_REQUEST, "");
    }

    @Override
    public boolean openLock() {
        String token = GlobalParameterUtils.getInstance().getToken();
        // Without a token nothing is sent and false is returned.
        return token != null && write(Config.OPEN_LOCK, token);
    }

    /** 帧：指令 + 1 字节长度 + 数据 */
    private boolean write(String command, String payload) {
        BluetoothGatt gatt = mGatt;
        BluetoothGattCharacteristic characteristic = mWrite;
        // Reads the volatile fields once into locals, so a disconnect on another thread can't null
        // them mid-write.
        if (gatt == null || characteristic == null) {
            return false;
        }
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // The length is the payload's byte count in two hex digits: OPEN_LOCK with token
        // "a1b2c3d4" (4 bytes) gives "050104a1b2c3d4", and getToken's empty payload gives
        // "060100".
        characteristic.setValue(ConvertUtils.hexString2Bytes(command + String.format("%02x", payload.length() / 2) + payload));
        return gatt.writeCharacteristic(characteristic);
    }
}
