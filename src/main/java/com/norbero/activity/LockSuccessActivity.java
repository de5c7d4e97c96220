/*
 * Shows the ride summary after a bike is locked and sends the current position to the server.
 * onCreate closes the running NearByActivity, fills the summary views from the launch extras
 * (which also supply the device number), and then starts a single location fix. When the fix
 * arrives, the listener stores the coordinates and sends two GET requests: one with the device
 * number and one with only the user and position. Leaving by the back image or the back key
 * reopens NearByActivity with two marker extras and finishes this screen.
 */
package com.norbero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norbero.R;
import com.norbero.url.HttpURL;
import com.norbero.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [锁车成功界面]
 */
public class LockSuccessActivity extends BaseActivity {

	private ImageView imgBack;
	private TextView tvEX;
	private TextView tvBL;
	private TextView tvisvip;
	private TextView tvtime;
	private TextView tvInsurance;
	private String userTel;
	private TextView tvSBH;
	private String mBikeAddress;
	/**
	 * Device number, set in getData from the summary text or the deviceno extra, and read by
	 * upBikeAddress.
	 */
	private String SBH;
	private String upBikeURL;
	/**
	 * Coordinates of the latest fix; they stay zero until the location listener sets them.
	 */
	double mlat, mlon;
	/**
	 * Created in myLocation and released in onDestroy.
	 */
	public AMapLocationClient mLocationClient = null;
	public AMapLocationListener mLocationListener;
	public AMapLocationClientOption mLocationOption = null;
	private TextView tv_expense;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_success);
		
		// 关闭NearByActivity
		if (NearByActivity.instance != null) {
			NearByActivity.instance.finish();
		}
		
		initView();
		// getData must run before myLocation, so SBH is already set when a location callback
		// builds the upload URL.
		getData();

		myLocation();
	}

	private void getData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = getIntent().getExtras();
			String content = bundle.getString("SubMsg");
			Log.i("robin", "getData: content=="+content);
			if (content != null) {
				// Splits on a full-width colon or enumeration comma, which puts values at odd
				// indexes: "L0：V1、L2：V3" gives all[1]=V1 and all[3]=V3.
				String all[] = content.split("：|、");
				tvEX.setVisibility(View.VISIBLE);
				tv_expense.setVisibility(View.VISIBLE);
				// Index 3 is the device number, 5 the balance, 7 the fee, 9 the time, 11 the VIP
				// flag and 13 the insurance amount.
				String wljz = all[5];
				String yjfy = all[7];
				String fyjs = all[9];
				String isvip = all[11];
				String insurance = all[13];
				tvBL.setText(wljz);
				tvtime.setText(fyjs);

				// Drops the last character of the fee before parsing. For example, "2.5元" becomes
				// 2.5, plus insurance "1" gives 3.5, shown as "3.5元".
				String JinE = yjfy.substring(0, yjfy.length() - 1);
				Log.e("jine", JinE);
				Float sumJinE = Float.parseFloat(JinE)
						+ Float.parseFloat(insurance);
				tvEX.setText(sumJinE + "元");

				tvInsurance.setText(insurance + "元");

				// 否 hides the VIP label and 是 shows it; any other value leaves its visibility
				// unchanged.
				if (isvip.equals("否")) {
					tvisvip.setVisibility(View.GONE);
				} else if (isvip.equals("是")) {
					tvisvip.setVisibility(View.VISIBLE);
				}

				SBH = all[3];
			} else {
				// Without SubMsg, the screen uses the payamount and deviceno extras, hides both
				// expense views and shows a time of 0.
				String payamount = bundle.getString("payamount");
				bundle.getString("equipmentname");
				String deviceno = bundle.getString("deviceno");
				SBH = deviceno;
				tvEX.setVisibility(View.GONE);
				tv_expense.setVisibility(View.GONE);
				tvBL.setText(payamount);
				tvtime.setText("0");
			}
			// Both branches reset this stored preference to an empty string.
			PreferenceUtil.getInstance(this).setString("myBIkePZH2", "");
		}
	}

	private void FencePoint() {
		userTel = PreferenceUtil.getInstance(this).getUserTel("");
		String FencePoint = HttpURL.URL_FENCEPOINT + "?Lat="
				+ mlat + "&Lng=" + mlon + "&UserId="
				+ userTel;
		// The constructor argument is the xUtils timeout in milliseconds, and a zero cache expiry
		// keeps GET responses from being served from the xUtils cache.
		HttpUtils mUtils = new HttpUtils(4000);
		mUtils.configCurrentHttpCacheExpiry(0L);
		mUtils.send(HttpRequest.HttpMethod.GET, FencePoint, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("asd", "成功");
				try {
					JSONObject jsonobject = new JSONObject(responseInfo.result);
					// The response's Message field is only logged; nothing on screen depends on
					// it.
					String Message = jsonobject.optString("Message");
					Log.e("Message", Message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void upBikeAddress() {
		userTel = PreferenceUtil.getInstance(this).getUserTel("");
		// Combines the stored user phone, the device number from getData and the fix coordinates;
		// the response is ignored.
		upBikeURL =
				HttpURL.URL_UPCLOSEADDRESS + "?UserId=" + userTel
						+ "&deviceNo=" + SBH + "&Lon="
						+ mlon + "&Lat=" + mlat;
		HttpUtils mUtils = new HttpUtils(4000);
		mUtils.configCurrentHttpCacheExpiry(0L);
		mUtils.send(HttpRequest.HttpMethod.GET, upBikeURL, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}
		});
	}

	private void myLocation() {
		// 初始化定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位回调监听
		mLocationListener = new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					// An error code of 0 means the fix succeeded; other codes are only logged and
					// leave the coordinates unchanged.
					if (amapLocation.getErrorCode() == 0) {
						mlat = amapLocation.getLatitude();
						mlon = amapLocation.getLongitude();
						mBikeAddress = amapLocation.getAddress();

						Log.i("robin",
								"mlat==" + mlat + "   mlon=="
										+ mlon);

						// Both requests are sent only here, after mlat and mlon hold the new fix.
						upBikeAddress();
						FencePoint();

						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date date = new Date(amapLocation.getTime());
						df.format(date);
					} else {
						Log.e("AmapError", "location Error, ErrCode:"
								+ amapLocation.getErrorCode() + ", errInfo:"
								+ amapLocation.getErrorInfo());
					}
				} else {
					// A null location zeroes the coordinates and the address instead of keeping
					// older values.
					mlat = 0.00;
					mlon = 0.00;
					mBikeAddress = "0.00";
				}
			}
		};
		// 设置定位参数
		mLocationClient.setLocationListener(mLocationListener);

		mLocationOption = new AMapLocationClientOption();
		// Requests a single high-accuracy fix that includes an address, so getAddress has a value
		// in the callback.
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setOnceLocation(true);
		mLocationOption.setOnceLocationLatest(true);
		mLocationOption.setInterval(1000);

		mLocationOption.setNeedAddress(true);

		mLocationOption.setWifiActiveScan(false);
		mLocationOption.setHttpTimeOut(20000);

		mLocationClient.setLocationOption(mLocationOption);

		mLocationClient.startLocation();
	}

	private void initView() {
		tvEX = (TextView) findViewById(R.id.tv_expense_lock_success);
        tv_expense = (TextView) findViewById(R.id.tv_expense);
		tvBL = (TextView) findViewById(R.id.tv_balance_lock_success);
		tvtime = (TextView) findViewById(R.id.tv_cycling_time);
		tvisvip = (TextView) findViewById(R.id.tv_isvip);
		tvInsurance = (TextView) findViewById(R.id.tv_balance_insurance);
		imgBack = (ImageView) findViewById(R.id.image_back_lock_success);

		// onClick below overrides the handler inherited from BaseActivity, which is why this
		// activity can be passed as the listener.
		imgBack.setOnClickListener(this);

		ImageView img_fl = (ImageView) findViewById(R.id.img_fl);
		img_fl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_lock_success:
			Intent mClose = new Intent(LockSuccessActivity.this,
					NearByActivity.class);
			// NearByActivity receives these two extras; the back image and the back key send the
			// same pair.
			mClose.putExtra("mHide", "消失");
			mClose.putExtra("mCloseaaa", "mCloseaaa");
			startActivity(mClose);
			LockSuccessActivity.this.finish();
			Log.i("yujie", "BackonClick");
			break;
		case R.id.img_fl:
			userTel = PreferenceUtil.getInstance(this).getUserTel("");
			Intent intent = new Intent(this, ADDialog2Activity.class);
			// The ad page URL is the base ad address with the user's phone appended.
			intent.putExtra("detailURL", HttpURL.ADurl + userTel);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back-key event is handled, so repeats from a held key do not start
		// NearByActivity more than once.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Intent mClose = new Intent(LockSuccessActivity.this,
					NearByActivity.class);
			mClose.putExtra("mHide", "消失");
			mClose.putExtra("mCloseaaa", "mCloseaaa");
			startActivity(mClose);
			LockSuccessActivity.this.finish();
			
			handled = true;
			Log.i("yujie", "KEYCODE_BACK");
		}
		// Any key not handled above falls through to the default handling.
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

	@Override
	protected void onDestroy() {
		// Releases the location client and its listener, which refers to this screen.
		mLocationClient.onDestroy();
		super.onDestroy();
	}
	
}
