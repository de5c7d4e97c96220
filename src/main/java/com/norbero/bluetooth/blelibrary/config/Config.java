/*
 * Constants for talking to the lock: the GATT service, write, notify and CCC UUIDs, and the hex
 * command codes that start each frame.
 */
package com.norbero.bluetooth.blelibrary.config;

import java.util.UUID;

/**
 * 锁的服务、特征 UUID 与指令码。帧格式：2 字节指令 + 1 字节长度 + 数据。
 */
public final class Config {
    /**
     * All four UUIDs use the standard Bluetooth base UUID with a 16-bit short ID.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
    /** Client Characteristic Configuration 描述符 */
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** 取令牌：无数据；回复数据为 4 字节令牌 */
    public static final String TOKEN_REQUEST = "0601";
    /**
     * Token matches replies with startsWith, so a reply frame must begin with these digits in
     * lowercase hex.
     */
    public static final String TOKEN_REPLY = "0602";
    /** 开锁：数据为令牌 */
    public static final String OPEN_LOCK = "0501";

    private Config() {
    }
}
