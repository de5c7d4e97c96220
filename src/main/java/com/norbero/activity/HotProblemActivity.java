/*
 * Screen that sets the order layout and its back button only when it is started with extra "data"
 * equal to "lockIntent".
 */
package com.norbero.activity;

import android.os.Bundle;
import android.view.View;

import com.norbero.R;

/**
 * 常见问题
 */
public class HotProblemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constant comes first in equals, so a missing extra (null) just yields false.
        if ("lockIntent".equals(getIntent().getStringExtra("data"))) {
            setContentView(R.layout.activity_userall_orderopen);
            findViewById(R.id.image_back_userAllOrderstate).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back_userAllOrderstate) {
            finish();
        }
    }
}
