/*
 * Lock kinds; MTS is the only one, stored through GlobalParameterUtils.setLockType.
 */
package com.norbero.bluetooth.blelibrary.config;

/**
 * 锁的类型。
 */
public enum LockType {
    MTS
}
