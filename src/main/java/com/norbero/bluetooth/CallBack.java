package com.norbero.bluetooth;

/**
 * Receives the lock-open outcome; BluetoothUtlis calls solve(true) once openLock succeeds.
 */
public interface CallBack {
    public void solve(boolean true_false);
}
