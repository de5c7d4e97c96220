/*
 * Shows the current user's messages in a pull-to-refresh list, fetched ten at a time with a GET to
 * the message endpoint. onCreate builds the views and loads page 1; pulling the header resets the
 * page to 1 and pulling the footer advances it, and both then call getData. The callback ends both
 * pull indicators. On a network failure, an empty body, an unparsable or unsuccessful response, or
 * an empty page, it shows a toast and steps the page back (never below 1), so the next pull asks
 * for the same page again. Each page that does return messages is appended to the shared data
 * list, which is then handed to the adapter.
 */
package com.norbero.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norbero.R;
import com.norbero.adapter.MyMessageAdapter;
import com.norbero.bean.GetMessageBean;
import com.norbero.url.HttpURL;
import com.norbero.utils.PreferenceUtil;
import com.norbero.utils.Toast;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseActivity implements
		View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	private AbPullToRefreshView mAbPullToRefreshView;

	private MyMessageAdapter myMessageAdapter;
	/**
	 * This is the 1-based page number sent as Page. onFooterLoad raises it before the request, and
	 * the callback lowers it again when nothing was added.
	 */
	private int page = 1;
	private static final String TAG = "tag";

	String url = HttpURL.BASE + "/api/Message/GetMessage";
	/**
	 * Holds the rows gathered across pages. It is cleared only when page 1 comes back with
	 * messages, so a refresh that fails or returns nothing leaves the old rows on screen.
	 */
	List<GetMessageBean.MessageBean> data = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mymsg);
		initView();
		getData();
	}

	private void initView() {
		findViewById(R.id.image_back_cycling_record).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pull_refresh_view_fragment_query_all);
		ListView lvAll = (ListView) findViewById(R.id.lv_query_all);
		myMessageAdapter = new MyMessageAdapter(this);
		lvAll.setAdapter(myMessageAdapter);
		TextView tvTip = (TextView) findViewById(R.id.tv_query_all_tip);
		tvTip.setText("没有查询到更多数据！");
		// The tip is shown only while the adapter has no rows.
		lvAll.setEmptyView(tvTip);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		page = 1;
		getData();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Example: on page 2 a footer pull sets page to 3; if page 3 returns no messages, the
		// callback sets it back to 2, so the next pull requests page 3 again.
		page++;
		getData();
	}

	private void getData() {
	String userTel = PreferenceUtil.getInstance(this).getUserTel("") ;
		// Row is fixed at 10, so each page carries at most ten messages.
		String dateurl = url + "?UserId=" + userTel + "&Row=10&Page=" + page;

		Log.e(TAG,dateurl);

		HttpUtils mUtils = new HttpUtils();
		// A cache expiry of zero makes every pull reach the server instead of reusing a cached
		// reply for the same URL.
		mUtils.configCurrentHttpCacheExpiry(0);
		mUtils.send(HttpRequest.HttpMethod.GET, dateurl, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(MyMessageActivity.this, "请求失败,请检查网络！", 1500).show();
				// Both indicators are finished, because the callback does not know whether a
				// header or a footer pull started the request.
				mAbPullToRefreshView.onFooterLoadFinish();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				if (page > 1) {
					page--;
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mAbPullToRefreshView.onFooterLoadFinish();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				if (responseInfo.result == null || responseInfo.result.isEmpty()) {
					Toast.makeText(MyMessageActivity.this, "请求失败！", 1500).show();
					if (page > 1) {
						page--;
					}
				} else {					Log.e(TAG,responseInfo.result);
					Gson gson = new Gson();
					GetMessageBean getMessageBean;
					// A JsonSyntaxException becomes null, so a malformed body takes the same
					// toast-and-step-back path as a response that reports no success.
					try {
						getMessageBean = gson.fromJson(responseInfo.result,
								GetMessageBean.class);
					} catch (JsonSyntaxException e) {
						getMessageBean = null;
					}
					if (getMessageBean == null || !getMessageBean.isSuccess()) {
						Toast.makeText(MyMessageActivity.this, "请求失败！", 1500).show();
						if (page > 1) {
							page--;
						}
					}else {
						List<GetMessageBean.MessageBean> message = getMessageBean.getMessage();
						if (message.size()==0){
							Toast.makeText(MyMessageActivity.this, "没有更多数据", 1500).show();
							if (page > 1) {
								page--;
							}
						}else {
							// A refresh replaces the list only once its first page has come.
							if (page == 1) {
								data.clear();
							}
							data.addAll(message);



							Toast.makeText(MyMessageActivity.this, "加载完成", 1500).show();
							// The whole gathered list, not just the new page, goes to the adapter
							// after each successful load.
							myMessageAdapter.setDatas(data);
						}

					}
				}
			}
		});
	}
}
