/*
 * Handles replies for action "0524" by taking the payload whose length sits in the third byte and
 * broadcasting it as hex on GSM_VERSION_ACTION.
 */
package com.norbero.bluetooth.blelibrary.dispose.impl;

import com.norbero.bluetooth.blelibrary.dispose.BaseHandler;
import com.norbero.bluetooth.blelibrary.utils.GlobalParameterUtils;
import com.norbero.bluetooth.sunshinelibrary.utils.ConvertUtils;

/**
 * 获取GSM版本号
 */
public class GetGSMVersion extends BaseHandler {

    @Override
    protected void handler(String receiveStrings, int state) {
        int dataLength = ConvertUtils.hexString2Bytes(receiveStrings)[2];
        // For a length byte of 5 the payload is characters 6 to 16; a string shorter than endIndex
        // makes substring throw.
        int endIndex = 6 + dataLength * 2;
        String result = receiveStrings.substring(6, endIndex);
        GlobalParameterUtils.getInstance().sendBroadcast("com.sunshine.blelibrary.config.GSM_VERSION_ACTION", result);
    }

    @Override
    protected String action() {
        return "0524";
    }

}
