package com.norbero.bluetooth;

/**
 * Receives the lock-open outcome; BluetoothUtlis calls solve(true) once openLock succeeds and
 * solve(false) when the scan for the lock cannot start.
 */
public interface CallBack {
    public void solve(boolean success);
}
