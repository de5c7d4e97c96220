/*
 * Helper that starts another screen and can close the current one.
 */
package com.norbero.utils;

import android.app.Activity;
import android.content.Intent;

public class CommonUtil {

    /**
     * 打开 cls 界面，finish 为 true 时关闭当前界面。
     */
    public static void gotoActivity(Activity activity, Class<?> cls, boolean finish) {
        activity.startActivity(new Intent(activity, cls));
        // Finishing after startActivity leaves the new screen on top and removes this one from the
        // back stack.
        if (finish) {
            activity.finish();
        }
    }
}
