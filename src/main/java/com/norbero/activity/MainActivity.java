/*
 * Runs a splash screen that starts background work, counts down, and then hands off to the nearby
 * screen. onCreate sends two signed GET requests that cache the charge standard and the user's
 * account data in preferences. It starts a shared TcpClient on a thread pool, registers a
 * push-message receiver, and loads the splash image off the UI thread. handlerAD then counts down
 * one step per second; at zero it asks the server whether to show an ad, and every reply or
 * failure path goes to NearByActivity. The flag falg is shared by the two click listeners and the
 * handler: clearing it stops the countdown from triggering getShowAD.
 */
package com.norbero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norbero.R;
import com.norbero.adapter.SplashAdapter;
import com.norbero.jpush.ExampleUtil;
import com.norbero.url.HttpURL;
import com.norbero.utils.AppComm;
import com.norbero.utils.BitmapUtil;
import com.norbero.utils.CommonUtil;
import com.norbero.utils.HttpURLConnHelper;
import com.norbero.utils.MyMD5;
import com.norbero.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends InstrumentedActivity {

    private static final String TAG = "MainActivity";
    /**
     * Static so other screens can reach the running client through MainActivity.tcp; it is
     * replaced each time Tcpclient() runs.
     */
    public static TcpClient tcp;
    private ViewPager mViewPager;
    private ImageView mImageView;
    private ArrayList<View> mViews;
    private SplashAdapter mVpAdapter;
    /**
     * Filled from the user-data response in getPersonData and copied to preferences as strings.
     */
    double balance, integral, deposit;
    private String mCMessage, mSign32, sign32, mCDCode, userDataURL, subStr, differentTime, subString, diffTime, mapSort, mapTSort;
    private String urlDetailHP, getCDURL, getCSURL, urlHPAD;
    /**
     * map and mapList are reused by getChargeStandard and getPersonData. Both run one after the
     * other on the UI thread in onCreate, so they never overlap.
     */
    private Map<String, String> map = null;
    private List<Map.Entry<String, String>> mapList = null;
    private String userTel, privateKey = AppComm.Key;
    private String mMessage;
    private int mDMoney;
    long mTime, time;
    /**
     * Cached pool that runs the TcpClient; a cached pool creates threads as needed.
     */
    private ExecutorService exec = Executors.newCachedThreadPool();
    String imgpath = HttpURL.BASE + "/img/top.png";
    private ImageView img_start;
    private MainActivity main;
    private TextView tv_djs;
    /**
     * Stays true until the user taps the splash image or the skip label. Once false, the
     * countdown's final step does nothing.
     */
    private boolean falg = true;
    /**
     * Countdown state machine driven by delayed messages: what=3 shows 2, what=2 shows 1, what=1
     * shows 0, and what=0 calls getShowAD. initAD posts 3 after 1000 ms, so the label changes at 1
     * s, 2 s and 3 s, and getShowAD runs at about 3.5 s unless falg was cleared.
     */
    private Handler handlerAD = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                handlerAD.sendEmptyMessageDelayed(2, 1000);
                tv_djs.setText("跳过广告  2");
            } else if (msg.what == 2) {
                handlerAD.sendEmptyMessageDelayed(1, 1000);
                tv_djs.setText("跳过广告  1");
            } else if (msg.what == 1) {
                tv_djs.setText("跳过广告  0");
                // Shorter 500 ms step so the "0" is visible briefly before the server check
                // starts.
                handlerAD.sendEmptyMessageDelayed(0, 500);
            } else if (msg.what == 0) {
                if (falg) {
                    getShowAD();
                    Log.e(TAG, "handleMessage: 执行了");
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main = this;
        // Resets the getParkTag preference to "0" on every launch of this screen.
        PreferenceUtil.getInstance(this).setString("getParkTag", "0");
        JPushInterface.init(getApplicationContext());
        registerMessageReceiver();
        // getPersonData must run before Tcpclient, because Tcpclient passes the userTel field that
        // getPersonData fills from preferences.
        getChargeStandard();
        getPersonData();
        Tcpclient();
        initAD();
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (falg) {

                }
            }
        }.sendEmptyMessageDelayed(0, 3000);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0x01 sends the user on to NearByActivity; other request codes are ignored.
        if (requestCode == 0x01) {
            Log.e(TAG, "handleMessage: 执行了11");
            CommonUtil.gotoActivity(MainActivity.this, NearByActivity.class, true);
        }
    }

    /**
     * Wires up the splash image and the skip label, then starts the countdown. The image download
     * runs on a plain thread because network access is not allowed on the main thread.
     */
    private void initAD() {
        img_start = (ImageView) findViewById(R.id.img_start);
        new Thread() {
            @Override
            public void run() {
                byte[] data = HttpURLConnHelper.loadByteFromURL(imgpath);
                final Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                BitmapUtil.doParse(1000, 1000, data, Bitmap.Config.ARGB_4444);
                // The decoded bitmap is posted back with runOnUiThread because views may only be
                // changed on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        img_start.setImageBitmap(originalBitmap);
                    }
                });
            }
        }.start();

        // Tapping the image clears falg before leaving, so the pending countdown cannot also
        // navigate. It then opens ADHomePageMainActivity with the detailHomeURL extra and finishes
        // this activity.
        img_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(MainActivity.this, ADHomePageMainActivity.class);
                String detailHomeURL = "http://ads.example/Index/myindex";
                intent1.putExtra("detailHomeURL", detailHomeURL);
                falg = false;
                startActivity(intent1);
                finish();
            }
        });
        tv_djs = (TextView) findViewById(R.id.tv_djs);
        tv_djs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip also clears falg so the countdown's final message will not call getShowAD a
                // second time.
                falg = false;
                CommonUtil.gotoActivity(MainActivity.this, NearByActivity.class, true);
            }
        });
        // Kicks off the countdown; the label's text before the first tick comes from the layout.
        handlerAD.sendEmptyMessageDelayed(3, 1000);
    }

    /**
     * Creates a TcpClient for the configured host and port and gives it the JPush registration ID
     * and the stored phone number. It then runs the client on the executor and records tcpclick=1
     * in preferences. userTel is whatever getPersonData read, so it may be empty when no user is
     * stored.
     */
    public void Tcpclient() {
        String jupshkey = JPushInterface.getRegistrationID(getApplicationContext());
        Log.e("我是极光推送的ID", jupshkey);
        tcp = new TcpClient(HttpURL.TCP_HOST, HttpURL.TCP_PORT, getApplicationContext());
        Log.i("TcpClient", "new一个TcpClient");
        tcp.Jpushkye(jupshkey);
        tcp.userTel(userTel);
        Log.i("onClick", "onClick: 开始");
        exec.execute(tcp);
        PreferenceUtil.getInstance(this).setInt("tcpclick", 1);
    }

    /**
     * 获取跳转标志
     */
    private void getShowAD() {
        String getShowAD = HttpURL.URL_GETSHOWAD;
        HttpUtils mUtils = new HttpUtils();
        // Retry count 0 means a single attempt; a failure goes straight to onFailure, which moves
        // on to NearByActivity.
        mUtils.configRequestRetryCount(0);
        mUtils.send(HttpRequest.HttpMethod.GET, getShowAD, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtil.gotoActivity(MainActivity.this, NearByActivity.class, true);
            }


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!responseInfo.result.equals(null)) {
                    // The body is parsed only when it contains "0037"; any other body skips the ad
                    // and navigates directly.
                    if (responseInfo.result.contains("0037")) {
                        try {
                            JSONObject mJSONObject = new JSONObject(responseInfo.result);
                            String showNum = mJSONObject.optString("Message");
                            Log.e(TAG, showNum + "-----woshixianshi");
                            // A Message of "1" leads to getHPAD; any other value, including a
                            // missing one (optString returns ""), goes straight to NearByActivity.
                            if (showNum.equals("1")) {
                                getHPAD();

                            } else {
                                CommonUtil.gotoActivity(MainActivity.this, NearByActivity.class, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else {
                        CommonUtil.gotoActivity(MainActivity.this, NearByActivity.class, true);
                    }
                } else {
                    CommonUtil.gotoActivity(MainActivity.this, NearByActivity.class, true);

                }
            }
        });
    }

    /**
     * Second request in the ad flow. Success with a body and failure both end at NearByActivity.
     */
    private void getHPAD() {
        String getIconURLStr = HttpURL.URL_GETSHOWADONE;
        HttpUtils mUtils = new HttpUtils();
        mUtils.configRequestRetryCount(0);
        mUtils.send(HttpRequest.HttpMethod.GET, getIconURLStr, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtil.gotoActivity(MainActivity.this, NearByActivity.class, true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!responseInfo.result.equals(null)) {
                    CommonUtil.gotoActivity(MainActivity.this, NearByActivity.class, true);
                }
            }
        });

    }


    /**
     * Fetches account details for the stored phone number and caches them in preferences. It
     * returns at once when no number is stored, so no request is sent.
     */
    private void getPersonData() {
        userTel = PreferenceUtil.getInstance(getApplicationContext()).getUserTel("");
        if (userTel == null || userTel.equals("")) {
            return;
        }

        userDataURL = HttpURL.URL_USERDATA + "?userid=" + userTel;
        // Unix seconds; the same string goes into the signed map and the ts header, so the server
        // can rebuild the signature.
        time = System.currentTimeMillis() / 1000;
        differentTime = String.valueOf(time);

        map = new HashMap<String, String>();
        map.put("userid", userTel);
        map.put("ts", differentTime);
        map.put("uid", "110");
        mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        // Sorting by key gives a fixed parameter order for signing. The keys ts, uid and userid
        // sort as ts, uid, userid, because 'i' sorts before 's'.
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
                return mapping1.getKey().compareTo(mapping2.getKey());
            }
        });

        String mapAll = "";
        for (Map.Entry<String, String> mapping : mapList) {
            mapSort = mapping.getKey() + "=" + mapping.getValue();
            String element = mapSort + "&";
            mapAll += element;
        }


        // Drops the trailing '&' left by the loop. With ts 1000 and phone 123 the string is
        // "ts=1000&uid=110&userid=123"; privateKey is then appended and the result MD5-hashed.
        // mapAll is never empty here because three entries were added.
        subString = mapAll.substring(0, mapAll.length() - 1);
        String all = subString + privateKey;
        sign32 = MyMD5.md5(all);


        RequestParams params = new RequestParams();
        params.addHeader("sign", sign32);
        params.addHeader("ts", differentTime);
        params.addHeader("uid", "110");


        // 3000 ms connection timeout. Cached GET responses expire after 1000 ms, so a repeat
        // launch soon after still hits the server.
        HttpUtils mUtils = new HttpUtils(3000);

        mUtils.configCurrentHttpCacheExpiry(1000);
        mUtils.send(HttpRequest.HttpMethod.GET, userDataURL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                JSONObject mObject;
                // A body without "Balance" is treated as not being user data and skips the
                // preference updates.
                if (!responseInfo.result.equals(null) && responseInfo.result.contains("Balance")) {
                    try {
                        mObject = new JSONObject(responseInfo.result);
                        // optDouble yields NaN for a missing key, and the string concatenation
                        // below then stores "NaN".
                        balance = mObject.optDouble("Balance");
                        integral = mObject.optDouble("Integral");
                        deposit = mObject.optDouble("Deposit");

                        PreferenceUtil.getInstance(getApplicationContext()).setString("mBalanceMoney", balance + "");
                        PreferenceUtil.getInstance(getApplicationContext()).setString("mDepositMoney", deposit + "");
                        String mCardNumber = mObject.optString("CardNumber");
                        String mFullName = mObject.optString("FullName");


                        // Name and card number are saved only when both are non-empty and not the
                        // literal text "null". Otherwise both are cleared, so a stale card never
                        // stays paired with a new name.
                        if (!mCardNumber.equals("") && mCardNumber != null && !mCardNumber.equals("null") && !mFullName.equals("") && mFullName != null && !mFullName.equals("null")) {
                            PreferenceUtil.getInstance(getApplicationContext()).setString("mFullName", mFullName);
                            PreferenceUtil.getInstance(getApplicationContext()).setUserCARID(mCardNumber);
                        } else {
                            PreferenceUtil.getInstance(getApplicationContext()).setString("mFullName", "");
                            PreferenceUtil.getInstance(getApplicationContext()).setUserCARID("");

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (!responseInfo.result.contains("\\")) {
                            JSONObject mJSONObject = new JSONObject(responseInfo.result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Fetches the charge standard using the same signing scheme as getPersonData, minus the userid
     * key. For ts 1000 the signed string is "ts=1000&uid=110" followed by privateKey.
     */
    private void getChargeStandard() {

        getCSURL = HttpURL.URL_GETCUSTOMSTANDARD;
        mTime = System.currentTimeMillis() / 1000;
        diffTime = String.valueOf(mTime);

        map = new HashMap<String, String>();
        map.put("ts", diffTime);
        map.put("uid", "110");

        mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
                return mapping1.getKey().compareTo(mapping2.getKey());
            }
        });


        String mapSum = "";
        for (Map.Entry<String, String> mapping : mapList) {
            mapTSort = mapping.getKey() + "=" + mapping.getValue();
            String element = mapTSort + "&";
            mapSum += element;
        }


        subStr = mapSum.substring(0, mapSum.length() - 1);
        String mAll = subStr + privateKey;
        mSign32 = MyMD5.md5(mAll);


        RequestParams params = new RequestParams();
        params.addHeader("sign", mSign32);
        params.addHeader("ts", diffTime);
        params.addHeader("uid", "110");

        HttpUtils mUtils = new HttpUtils();
        // Connect and read timeouts are both 5000 ms, with no retries. On failure the previously
        // stored charge standard is left untouched.
        mUtils.configTimeout(5000);
        mUtils.configSoTimeout(5000);
        mUtils.configCurrentHttpCacheExpiry(1000);
        mUtils.configRequestRetryCount(0);
        mUtils.send(HttpRequest.HttpMethod.GET, getCSURL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // A body containing "Code" has its Code and Message stored under mCSTANDARD and
                // mCSMessage.
                if (!responseInfo.result.equals(null) && responseInfo.result.contains("Code")) {
                    JSONObject mObject;
                    try {
                        mObject = new JSONObject(responseInfo.result);
                        mCDCode = mObject.optString("Code");
                        mCMessage = mObject.optString("Message");
                        PreferenceUtil.getInstance(MainActivity.this).setString("mCSTANDARD", mCDCode);
                        PreferenceUtil.getInstance(MainActivity.this).setString("mCSMessage", mCMessage);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other body stores a fixed fallback text under mCSTANDARD; mCSMessage
                    // keeps its earlier value.
                    PreferenceUtil.getInstance(MainActivity.this).setString("mCSTANDARD", "以实际为准");
                }
            }
        });
    }
    /**
     * 极光自定义消息推送
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * receiver leaks or unregistering throws.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
    /**
     * Handles only MESSAGE_RECEIVED_ACTION broadcasts and formats the message and extras into
     * text; extras are added only when ExampleUtil.isEmpty reports them non-empty.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
            }
        }
    }

    private MessageReceiver mMessageReceiver;

    /**
     * Static flag that other code can read to tell whether this screen is in front; onResume sets
     * it and onPause clears it.
     */
    public static boolean isForeground = false;
    @Override
    protected void onResume() {
        isForeground = true;
        // JPush's onResume and onPause calls keep the push SDK's lifecycle tracking in step with
        // this activity.
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes pending countdown messages so getShowAD cannot run after this activity is
        // destroyed.
        handlerAD.removeCallbacksAndMessages(null);
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }


}
