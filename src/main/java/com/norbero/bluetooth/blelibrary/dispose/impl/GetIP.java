/*
 * Handles replies for action "0532" by extracting the length-prefixed payload and broadcasting it
 * as hex on the GET_IP action.
 */
package com.norbero.bluetooth.blelibrary.dispose.impl;

import com.norbero.bluetooth.blelibrary.dispose.BaseHandler;
import com.norbero.bluetooth.blelibrary.utils.GlobalParameterUtils;
import com.norbero.bluetooth.sunshinelibrary.utils.ConvertUtils;

/**
 * 获取IP
 */
public class GetIP extends BaseHandler {

    @Override
    protected void handler(String receiveStrings, int state) {
        int dataLength = ConvertUtils.hexString2Bytes(receiveStrings)[2];
        // The third byte counts payload bytes, so a length of 4 gives substring(6, 14), eight hex
        // characters.
        int endIndex = 6 + dataLength * 2;
        String result = receiveStrings.substring(6, endIndex);
        GlobalParameterUtils.getInstance().sendBroadcast("com.sunshine.blelibrary.config.GET_IP_ACTION", result);
    }

    @Override
    protected String action() {
        return "0532";
    }

}
