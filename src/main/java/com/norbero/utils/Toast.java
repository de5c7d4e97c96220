/*
 * Shows a text toast and cuts it off after a given number of milliseconds: show starts the
 * platform toast at its long length and posts a cancel on the main looper after duration.
 */
package com.norbero.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 显示指定毫秒数的提示。
 */
public class Toast {

    private final android.widget.Toast toast;
    private final int duration;

    private Toast(Context context, String text, int duration) {
        this.toast = android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_LONG);
        this.duration = duration;
    }

    public static Toast makeText(Context context, String text, int duration) {
        return new Toast(context, text, duration);
    }

    public void show() {
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
