/*
 * Shows the user's deposit and a coupon notice, and runs the deposit refund. onCreate starts two
 * independent GETs: one for user data, whose Deposit fills the amount, and one for the coupon
 * list, whose length picks the notice text. The refund button opens a dialog, and one of its
 * buttons first fetches the refund account in getData. Only if the server reports success is its
 * Code passed to commint as PayId, which shows the server message and moves to BalanceActivity.
 * Every request identifies the user by the phone number stored in preferences.
 */
package com.norbero.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norbero.R;
import com.norbero.url.HttpURL;
import com.norbero.utils.AppComm;
import com.norbero.utils.CommonUtil;
import com.norbero.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityDepositActivity extends BaseActivity {

    private static final String TAG = "DepositActivity";
    private ImageView backdeposit;
    private TextView tvdepositNum;
    private TextView tvexitdeposit;
    private String mDepositLURL;
    private String mDepositBURL;
    private String userTel;
    private ProgressDialog progDialog = null;
    private String dUserID;
    private String mMTip;
    private TextView tvnotice;
    Dialog kmDialog;
    private TextView depositcancel;
    private TextView depositcommint;
    /**
     * Coupon-list URL, rebuilt on every call to getCouponData.
     */
    String getIURL = null;
    private String detailADURL;
    Dialog mDialog;
    private String kmDetail="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_deposit);
        userTel = PreferenceUtil.getInstance(getApplicationContext()).getUserTel("");
        // The reply is handled asynchronously after onCreate returns, by which time initView has
        // bound tvdepositNum and tvnotice.
        checkDeposit();
        initView();
        getCouponData();

    }
    /**
     * 获取优惠券页面的数据
     */
    private void getCouponData(){
        userTel = PreferenceUtil.getInstance(getApplicationContext()).getUserTel("");

        // Requests only the first page, with AppComm.ItemNumMAX rows.
        getIURL = HttpURL.URL_GETCOUPONDATA +"?UserId="+userTel +"&Row="+AppComm.ItemNumMAX+"&Page="+1;

        HttpUtils mUtils = new HttpUtils();
        // Cached replies to this GET expire after 1000 ms.
        mUtils.configCurrentHttpCacheExpiry(1000);
        mUtils.send(HttpRequest.HttpMethod.GET, getIURL, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(SecurityDepositActivity.this,"请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // Only a reply containing "rownum" is parsed, as a JSON array. Its length goes
                // into the deposit_notice format string, and an empty array shows normal_notice;
                // any other reply leaves the notice as laid out.
                if (!(info.result.equals(null)) && (info.result.contains("rownum"))){
                    try {
                        JSONArray mArray = new JSONArray(info.result);
                        if (mArray.length()>0) {
                            Log.i("jordan", "onSuccess: ");
                            tvnotice.setText(String.format(getResources().getString(R.string.deposit_notice),""+mArray.length()));
                        }else {
                            Log.i("jordan", "onSuccess: ");
                            tvnotice.setText(getResources().getString(R.string.normal_notice));
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });

    }
    /**
     * 弹出退押金对话框
     */
    private void showRefundDialog(){
            //点击按钮弹出dialog
            kmDialog = new Dialog(this, R.style.edit_AlertDialog_style);
            kmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            kmDialog.setContentView(R.layout.activity_deposit);
            depositcancel = (TextView) kmDialog.findViewById(R.id.tv_deposit_cancel);
            kmDialog.show();
            depositcommint=(TextView)kmDialog.findViewById(R.id.tv_deposit_commint);
        // Tapping outside the dialog closes it without starting a refund.
        kmDialog.setCanceledOnTouchOutside(true);
        // tv_deposit_commint only closes the dialog, while tv_deposit_cancel starts the refund
        // through getData; the dialog stays open until commint dismisses it after the server
        // answers.
        depositcommint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kmDialog.cancel();
            }
        });
        depositcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }



    private void initView() {
        backdeposit = (ImageView) findViewById(R.id.image_back_deposit);
        tvdepositNum = (TextView) findViewById(R.id.tv_depositNum);
        tvexitdeposit = (TextView) findViewById(R.id.tv_exit_deposit);
        tvnotice = (TextView)findViewById(R.id.tv_notice);
        backdeposit.setOnClickListener(this);
        tvexitdeposit.setOnClickListener(this);
    }

    private void showProgressDialog(String message) {
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("数据请求中...");
        progDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back_deposit:
                finish();
                break;
            case R.id.tv_exit_deposit:
                showRefundDialog();
                break;

        }
    }

    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }


    /**
     * The reply must contain the text "Balance", but only its Deposit value is shown, and a
     * missing Deposit shows as an empty string. The connection timeout is 8000 ms.
     */
    private void checkDeposit() {
        userTel = PreferenceUtil.getInstance(this).getUserTel("");
        String userDataURL = HttpURL.URL_USERDATA + "?userid=" + userTel;
        HttpUtils mUtils = new HttpUtils(8000);
        mUtils.configCurrentHttpCacheExpiry(1000);
        mUtils.send(HttpRequest.HttpMethod.GET, userDataURL, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(SecurityDepositActivity.this, "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {

                if (!(info.result.equals(null)) && (info.result.contains("Balance"))) {
                    try {
                        String mDepositStr = new JSONObject(info.result).optString("Deposit");
                        tvdepositNum.setText(mDepositStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * First refund step: looks up the refund account with a 4000 ms timeout and no retries. Only
     * when Success is the string "true" is Code passed on to commint; otherwise the server's
     * Message is shown, and a reply without "Message" is ignored.
     */
    private void getData() {
        mDepositLURL = HttpURL.URL_DEPOSITLOOK + "?UserId=" + userTel;
        HttpUtils mUtils = new HttpUtils(4000);
        mUtils.configCurrentHttpCacheExpiry(1000);
        mUtils.configRequestRetryCount(0);
        mUtils.send(HttpRequest.HttpMethod.GET, mDepositLURL, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(getApplicationContext(), "未获取到退款账号，请检查网络返回重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                if (!(info.result.equals(null)) && (info.result.contains("Message"))) {
                    try {
                        JSONObject mObject = new JSONObject(info.result);
                        if (mObject.optString("Success").equals("true")) {
                            dUserID = mObject.optString("Code");
                            commint(dUserID);

                        } else {
                            Toast.makeText(getApplicationContext(), mObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "未获取到退款账号，请检查网络返回重试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }


    /**
     * Second refund step, reached only from getData, so showRefundDialog has already created
     * kmDialog. Any reply containing "Message" shows that text, closes the dialog and opens
     * BalanceActivity whatever outcome it reports; other replies do nothing.
     */
    private void commint(String dUserID) {

        // PayId carries the Code returned by getData.
        mDepositBURL = HttpURL.URL_DEPOSITBACK + "?UserId=" + userTel + "&PayId=" + dUserID;
        HttpUtils mUtils = new HttpUtils(8000);
        mUtils.configCurrentHttpCacheExpiry(1000);
        mUtils.send(HttpRequest.HttpMethod.GET, mDepositBURL, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(getApplicationContext(), "退押金失败，请检查网络后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                if (!(info.result.equals(null)) && (info.result.contains("Message"))) {
                    try {
                        JSONObject mObject = new JSONObject(info.result);
                        mMTip = mObject.optString("Message");
                        Toast.makeText(SecurityDepositActivity.this, mMTip, Toast.LENGTH_LONG).show();
                        kmDialog.dismiss();
                        CommonUtil.gotoActivity(SecurityDepositActivity.this,BalanceActivity.class,true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

}
