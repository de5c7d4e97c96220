/*
 * Base screen that gives subclasses a no-op click handler and a callback-based runtime permission
 * request. A request either answers at once or stores one pending listener, which the system's
 * result callback answers and then clears.
 */
package com.norbero.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.norbero.OnBooleanListener;

/**
 * 除启动页外所有界面的基类。
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    private static final int PERMISSION_REQUEST = 0x100;
    private OnBooleanListener permissionListener;

    /**
     * Empty so subclasses can register this screen as a click listener and override only what they
     * need.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 已有该权限时立即回调 true，否则向系统申请，用户作答后回调结果。
     */
    public void onPermissionRequests(String permission, OnBooleanListener listener) {
        // Below API 23 permissions are granted at install, so no runtime request is made.
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onClick(true);
        } else {
            // Only one listener is kept, so a second request made before the first is answered
            // replaces it.
            permissionListener = listener;
            requestPermissions(new String[]{permission}, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST && permissionListener != null) {
            OnBooleanListener listener = permissionListener;
            // Cleared before the call so the listener can start a new request from inside onClick.
            permissionListener = null;
            // A cancelled dialog gives an empty result array, which counts as refused.
            listener.onClick(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
