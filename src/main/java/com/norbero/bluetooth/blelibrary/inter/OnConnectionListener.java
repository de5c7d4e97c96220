/*
 * Callbacks for a lock connection: connected, disconnected with a status, and ready for commands.
 */
package com.norbero.bluetooth.blelibrary.inter;

/**
 * 连接状态回调。onServicesDiscovered 在通知开启后、在单独线程上调用，可以阻塞等待锁的回复。
 */
public interface OnConnectionListener {
    void onConnect();

    void onDisconnect(int status);

    void onServicesDiscovered(String writeUuid, String notifyUuid);
}
