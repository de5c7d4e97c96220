/*
 * Shows the points screen from a fixed layout and has no other behavior.
 */
package com.norbero.activity;

import android.os.Bundle;

import com.norbero.R;

/**
 * 我的积分
 */
public class IntegralActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
    }
}
