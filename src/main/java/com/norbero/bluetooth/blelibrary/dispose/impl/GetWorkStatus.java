/*
 * Handles replies for action "0522" by broadcasting the whole received hex string, unparsed, on
 * GET_WORK_STATUS; the state argument is ignored.
 */
package com.norbero.bluetooth.blelibrary.dispose.impl;

import com.norbero.bluetooth.blelibrary.dispose.BaseHandler;
import com.norbero.bluetooth.blelibrary.utils.GlobalParameterUtils;

/**
 * 获取工作状态
 */
public class GetWorkStatus extends BaseHandler {

    @Override
    protected void handler(String receiveStrings, int state) {
        GlobalParameterUtils.getInstance().sendBroadcast("com.sunshine.blelibrary.config.GET_WORK_STATUS", receiveStrings);
    }

    @Override
    protected String action() {
        return "0522";
    }

}
