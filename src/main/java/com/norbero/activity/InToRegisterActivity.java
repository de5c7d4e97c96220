/*
 * Shows the register or real-name help layout, chosen by the data extra, and then wires the back
 * image to finish.
 */
package com.norbero.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norbero.R;

/**
 * [注册 实名认证 更改手机号]
 */
public class InToRegisterActivity extends BaseActivity {

	private ImageView imgBack;
	private String mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back image is looked up in the layout that getData sets, so getData has to run
		// first.
		getData();
		imgBack = (ImageView) findViewById(R.id.image_back_userAllAccountRegister);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InToRegisterActivity.this.finish();
			}
		});
	}

	private void getData() {
		mData = getIntent().getStringExtra("data");
		// Only register and realName select a layout here.
		if (mData != null && mData.equals("register")) {
			setContentView(R.layout.activity_userall_accountregister);
		} else if (mData != null && mData.equals("realName")) {
			setContentView(R.layout.activity_userall_accountrealname);
		} else if (mData != null && mData.equals("changePhoneNum")) {
		}
	}

}
