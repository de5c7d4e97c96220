/*
 * Handles replies for action "0531" by extracting the payload whose length is given in the third
 * byte and broadcasting it as hex on GET_DOMAIN2_ACTION.
 */
package com.norbero.bluetooth.blelibrary.dispose.impl;

import com.norbero.bluetooth.blelibrary.dispose.BaseHandler;
import com.norbero.bluetooth.blelibrary.utils.GlobalParameterUtils;
import com.norbero.bluetooth.sunshinelibrary.utils.ConvertUtils;

/**
 * 获取Domain2
 */
public class GetDomain2 extends BaseHandler {

    @Override
    protected void handler(String receiveStrings, int state) {
        int dataLength = ConvertUtils.hexString2Bytes(receiveStrings)[2];
        // Two hex characters per byte after a three-byte header: a length of 10 gives substring(6,
        // 26); any characters past that are dropped.
        int endIndex = 6 + dataLength * 2;
        String result = receiveStrings.substring(6, endIndex);
        GlobalParameterUtils.getInstance().sendBroadcast("com.sunshine.blelibrary.config.GET_DOMAIN2_ACTION", result);
    }

    @Override
    protected String action() {
        return "0531";
    }

}
