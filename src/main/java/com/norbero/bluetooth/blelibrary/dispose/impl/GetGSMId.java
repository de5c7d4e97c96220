/*
 * Handles replies for action "0523" by extracting the length-prefixed payload and broadcasting it
 * as a hex string on the GSM_ID action.
 */
package com.norbero.bluetooth.blelibrary.dispose.impl;

import com.norbero.bluetooth.blelibrary.dispose.BaseHandler;
import com.norbero.bluetooth.blelibrary.utils.GlobalParameterUtils;
import com.norbero.bluetooth.sunshinelibrary.utils.ConvertUtils;

/**
 * 获取GSM ID
 */
public class GetGSMId extends BaseHandler {

    @Override
    protected void handler(String receiveStrings, int state) {
        int dataLength = ConvertUtils.hexString2Bytes(receiveStrings)[2];
        // The payload begins at character 6 and spans twice the third byte, so a length of 8 gives
        // substring(6, 22).
        int endIndex = 6 + dataLength * 2;
        String result = receiveStrings.substring(6, endIndex);
        GlobalParameterUtils.getInstance().sendBroadcast("com.sunshine.blelibrary.config.GSM_ID_ACTION", result);
    }

    @Override
    protected String action() {
        return "0523";
    }

}
