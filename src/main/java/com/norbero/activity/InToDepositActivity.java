/*
 * Deposit help menu with three text rows and a back image; each row opens
 * InToDepositDetailActivity with a data extra of costWhy, costBalance or costCharge. That screen
 * uses the extra to pick its layout. The activity is itself the click listener for all four views,
 * and onClick dispatches on the view id.
 */
package com.norbero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbero.R;

/**
 * [保证金界面]
 */
public class InToDepositActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvJDeposit;
	private TextView tvgetoutB;
	private TextView tvUse;
	private ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userall_cost);
		
		initView();
	}

	/**
	 * Must run after setContentView, because the ids are looked up in that layout.
	 */
	private void initView() {
		tvJDeposit = (TextView) findViewById(R.id.tv_aboutALL_costWhy);
		tvgetoutB = (TextView) findViewById(R.id.tv_aboutALL_costBalance);
		tvUse = (TextView) findViewById(R.id.tv_aboutALL_costCharge);
		imgBack = (ImageView) findViewById(R.id.image_back_userAllCost);

		imgBack.setOnClickListener(this);
		tvJDeposit.setOnClickListener(this);
		tvgetoutB.setOnClickListener(this);
		tvUse.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_userAllCost:
			InToDepositActivity.this.finish();
			break;
		case R.id.tv_aboutALL_costWhy:
			Intent mJDeposit = new Intent(InToDepositActivity.this, InToDepositDetailActivity.class);
			// The extra value has to match exactly a string compared in
			// InToDepositDetailActivity.getData; otherwise none of its layouts is chosen.
			mJDeposit.putExtra("data", "costWhy");
			startActivity(mJDeposit);
			break;
		case R.id.tv_aboutALL_costBalance:
			Intent mgetoutB = new Intent(InToDepositActivity.this, InToDepositDetailActivity.class);
			mgetoutB.putExtra("data", "costBalance");
			startActivity(mgetoutB);
			break;
		case R.id.tv_aboutALL_costCharge:
			Intent mUse = new Intent(InToDepositActivity.this, InToDepositDetailActivity.class);
			mUse.putExtra("data", "costCharge");
			startActivity(mUse);
			break;

		}
	}
}
