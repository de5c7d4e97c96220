/*
 * Handles the token reply: it reads the data length from the frame and saves that many bytes of
 * hex as the global token, which openLock later sends.
 */
package com.norbero.bluetooth.blelibrary.dispose.impl;

import com.norbero.bluetooth.blelibrary.config.Config;
import com.norbero.bluetooth.blelibrary.dispose.BaseHandler;
import com.norbero.bluetooth.blelibrary.utils.GlobalParameterUtils;
import com.norbero.bluetooth.sunshinelibrary.utils.ConvertUtils;

/**
 * 令牌回复：保存令牌，开锁时带上
 */
public class Token extends BaseHandler {

    @Override
    protected void handler(String receiveStrings, int state) {
        // The third byte of the frame is the data length; for example, "060204a1b2c3d4" gives 4.
        int dataLength = ConvertUtils.hexString2Bytes(receiveStrings)[2];
        // Data starts after 3 bytes (6 hex digits); with length 4 it takes characters 6 to 14,
        // here "a1b2c3d4".
        GlobalParameterUtils.getInstance().setToken(receiveStrings.substring(6, 6 + dataLength * 2));
    }

    @Override
    protected String action() {
        return Config.TOKEN_REPLY;
    }

}
