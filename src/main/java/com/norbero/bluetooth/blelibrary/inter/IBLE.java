/*
 * Operations on a Bluetooth lock, in order of use: scan, connect, fetch a token, open the lock,
 * disconnect.
 */
package com.norbero.bluetooth.blelibrary.inter;

/**
 * 蓝牙锁操作：扫描、连接、取令牌、开锁。
 */
public interface IBLE {

    void startScan(OnDeviceSearchListener listener);

    void stopScan();

    void connect(String address, OnConnectionListener listener);

    void disconnect();

    /** 向锁发送取令牌指令，令牌由回复的处理者保存 */
    void getToken();

    /** 带令牌发送开锁指令，返回是否已发出 */
    boolean openLock();
}
