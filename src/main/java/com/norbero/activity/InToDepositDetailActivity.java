/*
 * Shows one of three deposit help layouts, chosen by the data extra, and then wires the back image
 * to finish the screen.
 */
package com.norbero.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norbero.R;

/**
 * [保证金详情界面]
 */
public class InToDepositDetailActivity extends BaseActivity {

	private ImageView imgBack;
	private String mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getData sets the content view, so it must run before the back image is looked up in that
		// layout.
		getData();
		imgBack = (ImageView) findViewById(R.id.image_back_userAllCoststate);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InToDepositDetailActivity.this.finish();
			}
		});
	}

	private void getData() {
		mData = getIntent().getStringExtra("data");
		// The null check comes first in each branch, so a missing extra skips every branch instead
		// of throwing.
		if (mData != null && mData.equals("costWhy")) {
			setContentView(R.layout.activity_userall_costwhy);
		} else if (mData != null && mData.equals("costBalance")) {
			setContentView(R.layout.activity_userall_costbalance4);
		}
		else if (mData != null && mData.equals("costCharge")) {
			setContentView(R.layout.activity_userall_costcharge);
		}
	}

}
