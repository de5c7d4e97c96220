/*
 * Handles replies for action "0530" by cutting out the length-prefixed payload and broadcasting
 * it, still in hex, on the GET_DOMAIN action.
 */
package com.norbero.bluetooth.blelibrary.dispose.impl;

import com.norbero.bluetooth.blelibrary.dispose.BaseHandler;
import com.norbero.bluetooth.blelibrary.utils.GlobalParameterUtils;
import com.norbero.bluetooth.sunshinelibrary.utils.ConvertUtils;

/**
 * 获取Domain
 */
public class GetDomain extends BaseHandler {

    @Override
    protected void handler(String receiveStrings, int state) {
        int dataLength = ConvertUtils.hexString2Bytes(receiveStrings)[2];
        // The third byte is the payload length and the payload starts after six hex characters; a
        // length of 4 gives substring(6, 14).
        int endIndex = 6 + dataLength * 2;
        String result = receiveStrings.substring(6, endIndex);
        GlobalParameterUtils.getInstance().sendBroadcast("com.sunshine.blelibrary.config.GET_DOMAIN_ACTION", result);
    }

    @Override
    protected String action() {
        return "0530";
    }

}
