/*
 * Screen that only inflates the balance layout; clicks fall through to the base class's empty
 * handler.
 */
package com.norbero.activity;

import android.os.Bundle;

import com.norbero.R;

/**
 * 我的余额
 */
public class BalanceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
    }
}
