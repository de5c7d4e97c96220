/*
 * Receives each scanned device with its signal strength and raw advertisement bytes.
 */
package com.norbero.bluetooth.blelibrary.inter;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到设备时回调。
 */
public interface OnDeviceSearchListener {
    void onScanDevice(BluetoothDevice device, int rssi, byte[] scanRecord);
}
