/*
 * Shows short toasts from any thread, using the Context given to init at app start.
 */
package com.norbero.bluetooth.sunshinelibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 在主线程弹出短提示；应用启动时 init。
 */
public class ToastUtils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void showMessage(final String message) {
        // Posting to the main looper lets background threads, such as the BLE callbacks, show a
        // toast.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show());
    }
}
