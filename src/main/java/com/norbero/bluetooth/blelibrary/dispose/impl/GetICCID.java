/*
 * Handles replies for action "0528" by extracting the length-prefixed payload and broadcasting it
 * as hex on the GET_ICCID action.
 */
package com.norbero.bluetooth.blelibrary.dispose.impl;

import com.norbero.bluetooth.blelibrary.dispose.BaseHandler;
import com.norbero.bluetooth.blelibrary.utils.GlobalParameterUtils;
import com.norbero.bluetooth.sunshinelibrary.utils.ConvertUtils;

/**
 * 获取ICCID
 */
public class GetICCID extends BaseHandler {

    @Override
    protected void handler(String receiveStrings, int state) {
        int dataLength = ConvertUtils.hexString2Bytes(receiveStrings)[2];
        // Each byte is two hex characters after the six-character header, so a length of 10 gives
        // substring(6, 26).
        int endIndex = 6 + dataLength * 2;
        String result = receiveStrings.substring(6, endIndex);
        GlobalParameterUtils.getInstance().sendBroadcast("com.sunshine.blelibrary.config.GET_ICCID_ACTION", result);
    }

    @Override
    protected String action() {
        return "0528";
    }

}
