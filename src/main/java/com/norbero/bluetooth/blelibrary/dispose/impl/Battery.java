/*
 * Handles replies for action "0202" by broadcasting the battery value on the battery action, or an
 * empty string when the reply starts with "020201ff".
 */
package com.norbero.bluetooth.blelibrary.dispose.impl;

import com.norbero.bluetooth.blelibrary.dispose.BaseHandler;
import com.norbero.bluetooth.blelibrary.utils.GlobalParameterUtils;

/**
 * 电池查询
 */
public class Battery extends BaseHandler {

    @Override
    protected void handler(String receiveStrings, int state) {
        String result;
        if (receiveStrings.startsWith("020201ff")) {
            GlobalParameterUtils.getInstance().sendBroadcast("com.sunshine.blelibrary.config.battery_action", "");
        } else {
            // Takes the fourth byte as two hex characters, e.g. "02020164" yields "64"; the state
            // argument is not used.
            result = receiveStrings.substring(6, 8);
            GlobalParameterUtils.getInstance().sendBroadcast("com.sunshine.blelibrary.config.battery_action", result);
        }
    }

    @Override
    protected String action() {
        return "0202";
    }

}
