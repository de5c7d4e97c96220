/*
 * Runs at process start and gives the application Context to the toast helper and the Bluetooth
 * global parameters, both of which need it before first use.
 */
package com.norbero;

import android.app.Application;

import com.norbero.bluetooth.blelibrary.utils.GlobalParameterUtils;
import com.norbero.bluetooth.sunshinelibrary.utils.ToastUtils;

/**
 * 应用入口：把应用的 Context 交给蓝牙库。
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
        GlobalParameterUtils.getInstance().setContext(this);
    }
}
