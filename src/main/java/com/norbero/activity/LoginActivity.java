/*
 * Screen that saves the typed phone number as the user's number through PreferenceUtil and closes
 * when the login button is tapped.
 */
package com.norbero.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norbero.R;
import com.norbero.utils.PreferenceUtil;

/**
 * 登录：登录服务的替身，输入手机号即记为已登录用户。
 */
public class LoginActivity extends BaseActivity {

    private EditText edPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edPhone = (EditText) findViewById(R.id.ed_phone_login);
        findViewById(R.id.tv_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_login) {
            // Spaces around the number are trimmed before it is stored, then the screen closes.
            PreferenceUtil.getInstance(this).setUserTel(edPhone.getText().toString().trim());
            finish();
        }
    }
}
