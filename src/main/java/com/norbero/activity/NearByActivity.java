/*
 * Main screen that inflates its layout and publishes itself in a static field while it exists, so
 * other screens can reach it.
 */
package com.norbero.activity;

import android.os.Bundle;

import com.norbero.R;

/**
 * 附近车辆（启动页之后的主界面）
 */
public class NearByActivity extends BaseActivity {

    /** 界面存在期间指向它自己，供锁车成功界面关闭 */
    public static NearByActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points to this screen, so a newer instance created before this
        // one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
