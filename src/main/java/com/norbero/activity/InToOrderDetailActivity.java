/*
 * Shows one of four order help layouts, chosen by the data extra (orderKeep, orderFind, closeLock
 * or openLock), and then wires the back image to finish.
 */
package com.norbero.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norbero.R;

/**
 * [详细说明]
 */
public class InToOrderDetailActivity extends BaseActivity {


	private String mData;
	private ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getData sets the content view, so the back image lookup has to follow it.
		getData();
		imgBack = (ImageView) findViewById(R.id.image_back_userAllOrderstate);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InToOrderDetailActivity.this.finish();
			}
		});
	}

	private void getData() {
		mData = getIntent().getStringExtra("data");
		// Each branch checks for null before equals, so an absent extra falls through every branch
		// without throwing.
		if (mData !=null && mData.equals("orderKeep")) {
			setContentView(R.layout.activity_userall_orderkeep);
		}else if (mData !=null && mData.equals("orderFind")) {
			setContentView(R.layout.activity_userall_orderfind);
		}else if(mData !=null && mData.equals("closeLock")){
			setContentView(R.layout.activity_userall_orderclose);
		}else if (mData !=null && mData.equals("openLock")) {
			setContentView(R.layout.activity_userall_orderopen);
		}
		
	}

}
