/*
 * Lists activities fetched from the server and opens the page of whichever one is tapped. onCreate
 * first attaches an empty adapter and then requests the first page. The success callback stores
 * the parsed list in data and passes it to the adapter. Item clicks read the URL from that same
 * list by position. Both the back image and the back key go to NearByActivity through CommonUtil.
 */
package com.norbero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norbero.R;
import com.norbero.adapter.KmActivityAdapter;
import com.norbero.bean.KmActivityBean;
import com.norbero.url.HttpURL;
import com.norbero.utils.CommonUtil;

import java.util.List;

//活动中心
public class KMActivity extends BaseActivity implements View.OnClickListener{
	private ImageView imgBack, imgView_km;
	private ListView listView;
	private KmActivityAdapter kmActivityAdapter;
	/**
	 * Replaced by the network callback and indexed by the item click handler, so it must be the
	 * same list the adapter shows.
	 */
	private List<KmActivityBean.DataBean> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_km);
		initView();
		getActivity();
	}

	private void initView() {
		imgBack = (ImageView) findViewById(R.id.image_back_action_center);
		imgBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView_km);
		kmActivityAdapter = new KmActivityAdapter(this);
		listView.setAdapter(kmActivityAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Bundle bundle = new Bundle();
				// The clicked position indexes data directly; this relies on the adapter rows
				// matching data one to one.
				bundle.putString("toWhere",data.get(position).getUrl());
				Intent intent = new Intent(KMActivity.this, KmDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}



	private void getActivity() {
		// Requests page 1 with ten rows.
		String URL_GETURL = HttpURL.URL_GETACTIVEPAGE +"?rows=10&page=1";
		HttpUtils mUtils = new HttpUtils();
		mUtils.send(HttpRequest.HttpMethod.GET, URL_GETURL, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				Toast.makeText(KMActivity.this, "请求失败,请检查网络！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null) {
					try {
						// Wraps the raw response under a data key, so Gson can bind a top-level
						// list to the bean's data field.
						String json = "{data:" + responseInfo.result + "}";
						Log.e("TAG", json);
						KmActivityBean kmActivityBean = new Gson().fromJson(json, KmActivityBean.class);
						data = kmActivityBean.getData();
						kmActivityAdapter.setDatas(data);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(KMActivity.this, "请求失败！", Toast.LENGTH_SHORT).show();
					}
					// The refresh runs on both the parse and the error path whenever the result is
					// non-null.
					kmActivityAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(KMActivity.this, "successBUTnull", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_action_center:
			CommonUtil.gotoActivity(this, NearByActivity.class, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens NearByActivity on the back key but still returns super's result, so the default key
	 * handling also runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonUtil.gotoActivity(this, NearByActivity.class, true);
		}
		return super.onKeyDown(keyCode, event);
	}
}
