/*
 * Order help menu in which each row opens a detail screen selected by a string extra under the key
 * data. Three rows open InToOrderDetailActivity with orderKeep, orderFind or closeLock, and that
 * screen matches each value to a layout. The open-lock row opens HotProblemActivity with
 * lockIntent instead. The back image only finishes this screen.
 */
package com.norbero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbero.R;

/**
 * [我的订单 可以获取更详细的内容]
 */
public class InToMyOrderActivity extends BaseActivity implements View.OnClickListener{

	private ImageView imgBack;
	private TextView tvOrderTime;
	private TextView tvOrderFind;
	private TextView tvCloseLock;
	private TextView tvOpenLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userall_order);
		
		intiView();
		
	}

	/**
	 * Registers this activity as the single click listener for the four rows and the back image,
	 * so onClick can tell them apart by view id.
	 */
	private void intiView() {
		imgBack=(ImageView) findViewById(R.id.image_back_userAllOrder);
		tvOrderTime = (TextView) findViewById(R.id.tv_aboutALL_orderKeep);
		tvOrderFind = (TextView) findViewById(R.id.tv_aboutALL_orderFind);
		tvCloseLock = (TextView) findViewById(R.id.tv_aboutALL_closeLock);
		tvOpenLock = (TextView) findViewById(R.id.tv_aboutALL_openLock);
		
		imgBack.setOnClickListener(this);
		tvOrderTime.setOnClickListener(this);
		tvOrderFind.setOnClickListener(this);
		tvCloseLock.setOnClickListener(this);
		tvOpenLock.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each extra value must equal a string compared by the receiving screen's getData exactly,
		// or that screen selects no layout.
		switch (v.getId()) {
		case R.id.image_back_userAllOrder:
			InToMyOrderActivity.this.finish();
			break;
		case R.id.tv_aboutALL_orderKeep:
			Intent mOrderKeep = new Intent(InToMyOrderActivity.this, InToOrderDetailActivity.class);
			mOrderKeep.putExtra("data", "orderKeep");
			startActivity(mOrderKeep);
			break;
		case R.id.tv_aboutALL_orderFind:
			Intent orderFind = new Intent(InToMyOrderActivity.this, InToOrderDetailActivity.class);
			orderFind.putExtra("data", "orderFind");
			startActivity(orderFind);
			break;
		// Unlike the other rows, this one goes to HotProblemActivity rather than the order detail
		// screen.
		case R.id.tv_aboutALL_openLock:
			Intent mOpenLock = new Intent(InToMyOrderActivity.this, HotProblemActivity.class);
			mOpenLock.putExtra("data", "lockIntent");
			startActivity(mOpenLock);
			break;
		case R.id.tv_aboutALL_closeLock:
			Intent mCloseLock = new Intent(InToMyOrderActivity.this, InToOrderDetailActivity.class);
			mCloseLock.putExtra("data", "closeLock");
			startActivity(mCloseLock);
			break;
		
		default:
			break;
		}
		
	}
	
}
