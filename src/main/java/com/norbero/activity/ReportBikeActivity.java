/*
 * Lets a logged-in user report a bike by device number, an optional description and a photo, then
 * posts the report as a multipart form. The device number is typed in or filled from the scanner
 * activity's result. The photo comes from the camera and is cropped, with one flow for Android 7.0
 * and later and another for older releases. From 7.0 on, FileProvider URIs point into the external
 * cache and the crop is written to a file. On older releases a file URI at the storage root is
 * used and the crop comes back as a bitmap that is then saved. onActivityResult routes each
 * request code to the next step and records the outcome in ifimg and imagePath, which commint
 * reads to build the upload.
 */
package com.norbero.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norbero.OnBooleanListener;
import com.norbero.R;
import com.norbero.scantwocode.CaptureActivity;
import com.norbero.url.HttpURL;
import com.norbero.utils.CommonUtil;
import com.norbero.utils.PreferenceUtil;
import com.norbero.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBikeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgScan, imgback, imgPohto;
    private EditText edSBH, edConent;
    /**
     * Raw text returned by the scanner under the key "result"; parsed in onActivityResult.
     */
    private String scanResult;
    private TextView tvCommint;
    private String feetbackUpURL = HttpURL.URL_UPBACK;
    /**
     * imagePath stays empty until a crop result has been saved or read back; commint attaches a
     * file only when it is non-empty, and a successful upload clears it again.
     */
    private String edSBHStr, edConentStr, userTel, imagePath = "";
    RequestParams params;
    private File imgUP;
    /**
     * Set to 1 once a photo step returns OK; commint refuses to submit while it is 0, even if an
     * image file exists.
     */
    private int ifimg = 0;
    /**
     * Static, so it is shared by all instances; holds the pre-7.0 camera output URI and is
     * overwritten by startPhotoZoom with the URI being cropped.
     */
    protected static Uri tempUri;
    /**
     * Request codes for startActivityForResult; the five codes in this class are distinct so
     * onActivityResult can tell each step apart, and CHOOSE_PICTURE is also reused for the
     * scanner.
     */
    protected static final int TAKE_PICTURE = 0;
    protected static final int CHOOSE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;
    public Uri cropImageUri;
    public Uri imageUriFromCamera;
    public final int GET_IMAGE_BY_CAMERA_U = 5001;// 拍照获取图片
        public final int CROP_IMAGE_U = 5003;
        /**
         * File names inside the external cache dir for the full camera shot and the cropped
         * result; on Android 7.0+ commint uploads the cropped file directly.
         */
        public final String USER_IMAGE_NAME = "image.png";
        public final String USER_CROP_IMAGE_NAME = "temporary.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // An empty phone number means not logged in; commint checks this value, which is read once
        // here.
        userTel = PreferenceUtil.getInstance(this).getUserTel("");
        initView();
        // Reset so a new screen starts with no photo step recorded.
        ifimg=0;
    }

    // 弹出选择照片提示框
    private void showChoosePicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择方式");
        String[] items = {"拍照"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:// 拍照
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            onPermissionRequests(Manifest.permission.CAMERA, new OnBooleanListener() {
                                @Override
                                public void onClick(boolean isHavePermission) {
                                    if (isHavePermission) {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//启动照相机
                                        File path = createImagePathFile(ReportBikeActivity.this);//设置图片存储名称文件夹
                                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // 7.0以上要加上这句
                                        imageUriFromCamera = FileProvider.getUriForFile(ReportBikeActivity.this,"com.norbero.provider", path);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);// 设置图片输出路径
                                        startActivityForResult(intent, GET_IMAGE_BY_CAMERA_U);//启动照相机，选择完照片后，返回用户界面
                                    } else {
                                        Toast.makeText(ReportBikeActivity.this, "拍照无法正常使用", Toast.LENGTH_SHORT).show();
                                    }

                                }

                            });
                            // Without this break, control would fall through into the next case
                            // once the permission request has started.
                            break;
                        }else {
                            Intent openCameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // Older releases accept a plain file URI; the shot is written to
                            // image.jpg at the external storage root and comes back as
                            // TAKE_PICTURE.
                            tempUri = Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(), "image.jpg"));
                            // 将拍照所得的相片保存到SD卡根目录
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                            startActivityForResult(openCameraIntent, TAKE_PICTURE);
                            break;
                        }
                    case 1:// 相册
                        Intent openAlbumIntent = new Intent(
                                Intent.ACTION_GET_CONTENT);
                        openAlbumIntent.setType("image/*");
                        startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * 创建用于保存拍照后照片的图片文件
     *
     * @param context
     * @return 图片文件
     */
    public File createImagePathFile(Activity context) {
        // Always the same path, image.png in the app's external cache dir, so each new shot
        // overwrites the previous one.
        File pathFile = new File(context.getExternalCacheDir(), USER_IMAGE_NAME);
        Uri.fromFile(pathFile);
        return pathFile;
    }

    /**
     * Chains the photo steps and the scan result: camera result, then crop, then preview and
     * imagePath. Results other than RESULT_OK, such as a cancelled camera or crop, are ignored and
     * leave ifimg and imagePath as they were.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    // ifimg is set here, before the crop returns; imagePath is filled only when
                    // CROP_SMALL_PICTURE comes back with data.
                    ifimg = 1;
                    startPhotoZoom(tempUri);
                    break;
                case CHOOSE_PICTURE:
                    // The scanner started from onClick also replies under CHOOSE_PICTURE; its
                    // reply is recognised by the returned Intent printing as carrying only extras,
                    // while any other reply has its data URI sent to cropping.
                    if (data.toString().equals("Intent { (has extras) }")) {
                        scanResult = data.getExtras().getString("result");
                        try {
                        //如果解析出一个二维码
                        if (scanResult != null && scanResult.contains("m=")) {
                            String[] split = scanResult.split("m=");
                            edSBH.setText(split.length == 2 ? split[1] : "无法获取设备号，请手动输入");
                        } else {
                            edSBH.setText(scanResult);
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                            edSBH.setText("无法获取设备号，请手动输入");
                        }

                    } else {
                        startPhotoZoom(data.getData());
                    }
                    break;
                case CROP_SMALL_PICTURE:
                    ifimg = 1;
                    // If the crop app returned no Intent, the preview and imagePath stay
                    // unchanged.
                    if (data != null) {
                        setImageToView(data);
                    }
                    break;
                case GET_IMAGE_BY_CAMERA_U:
                    // Only the Android 7.0+ camera branch sets this URI; the crop writes
                    // temporary.png through cropImage and replies as CROP_IMAGE_U.
                    if (imageUriFromCamera != null) {
                            // 需要对文件进行裁剪
                        cropImage(imageUriFromCamera, 1, 1, CROP_IMAGE_U);
                        }
                    break;
                case CROP_IMAGE_U:
                    // The crop wrote to this same cache file, so the image is read back from disk
                    // rather than from the result Intent.
                    String temporaryPath = getExternalCacheDir() + "/" + USER_CROP_IMAGE_NAME;
                    Bitmap imageBitmap = GetBitmap(temporaryPath, 320, 320);
                    // A missing or unreadable crop file leaves ifimg and the preview untouched.
                    if (imageBitmap == null) break;
                    ifimg = 1;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    imageBitmap.compress(Bitmap.CompressFormat.PNG, 70, baos);
                    imgPohto.setImageBitmap(imageBitmap);
                    // On Android 7.0+ commint uploads this same cache file directly.
                    imagePath = getExternalCacheDir() + "/" + USER_CROP_IMAGE_NAME;
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Starts the system crop action with a 1:1 frame and 150×150 output, writing the result to
     * temporary.png in the external cache dir under the given request code.
     */
    public void cropImage(Uri uri, int aspectX, int aspectY, int requestCode) {
        File pathFile = new File(getExternalCacheDir(), USER_CROP_IMAGE_NAME);
        Intent intent = new Intent("com.android.camera.action.CROP");
        // On Android 7.0+ the output is a FileProvider content URI, and the read/write grant flags
        // together with the ClipData let the crop app write to it; older releases get a plain file
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropImageUri = FileProvider.getUriForFile(this, "com.norbero.provider", pathFile);
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cropImageUri));
        } else {
            cropImageUri = Uri.fromFile(pathFile);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Pre-7.0 crop: asks for a 150×150 square and for the bitmap to be returned in the result
     * extras ("return-data"), delivered as CROP_SMALL_PICTURE.
     */
    protected void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        tempUri = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    /**
     * Reads the crop bitmap from the "data" extra, shows it, and saves it under the external
     * storage root, named with the current time in milliseconds; the returned path becomes
     * imagePath for upload. With no extras nothing changes.
     */
    protected void setImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            imgPohto.setImageBitmap(photo);
            imagePath = Utils.savePhoto(photo, Environment.getExternalStorageDirectory().getAbsolutePath(),
                    String.valueOf(System.currentTimeMillis()));
       }
    }

    /**
     * Checks in order login, device number, then photo step, and shows a toast for the first one
     * missing; without a login it also opens LoginActivity. The form carries UserId, file, a fixed
     * title, content and deviceNo, and content may be empty.
     */
    private void commint() {
        if (userTel != null && !userTel.equals("")) {
            edSBHStr = edSBH.getText().toString().trim();
            edConentStr = edConent.getText().toString().trim();
            if (edSBHStr != null && !edSBHStr.equals("")) {
                if (ifimg == 1) {
                    if (imagePath != null && !imagePath.equals("")) {
                        // On Android 7.0+ the cropped cache file is uploaded instead of imagePath;
                        // both name the same file when the crop came through CROP_IMAGE_U.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imgUP = new File(getExternalCacheDir(), USER_CROP_IMAGE_NAME);
                        } else {
                            imgUP = new File(imagePath);
                        }
                        params = new RequestParams();
                        params.addBodyParameter("UserId", userTel);
                        params.addBodyParameter("file", imgUP);
                        params.addBodyParameter("title", "举报违停");
                        params.addBodyParameter("content", edConentStr);
                        params.addBodyParameter("deviceNo", edSBHStr);
                    } else {
                        // No image path is set yet, so the file field is sent as an empty string.
                        params = new RequestParams();
                        params.addBodyParameter("UserId", userTel);
                        params.addBodyParameter("file", "");
                        params.addBodyParameter("title", "举报违停");
                        params.addBodyParameter("content", edConentStr);
                        params.addBodyParameter("deviceNo", edSBHStr);
                    }
                    HttpUtils mUtils = new HttpUtils();
                    // The POST runs asynchronously and the outcome arrives in one of the callbacks
                    // below.
                    mUtils.send(HttpRequest.HttpMethod.POST, feetbackUpURL, params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            com.norbero.utils.Toast.makeText(ReportBikeActivity.this, "提交失败请检查网络后重试！", 1500).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // A reply containing "成功" counts as success: the form is cleared, the
                            // server's Message is shown and the screen closes. Any other reply
                            // only shows its Message, and a reply that is not JSON only prints the
                            // stack trace.
                            if (!(responseInfo.result.equals(null)) && (responseInfo.result.contains("成功"))) {
                                try {
                                    String mMessage = new JSONObject(responseInfo.result).optString("Message");
                                    edSBH.setText("");
                                    edConent.setText("");
                                    imagePath = "";
                                    imgPohto.setImageDrawable(getResources().getDrawable(R.drawable.takephoto));
                                    com.norbero.utils.Toast.makeText(ReportBikeActivity.this, mMessage, 1500).show();
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    String mMessage = new JSONObject(responseInfo.result).optString("Message");
                                    com.norbero.utils.Toast.makeText(ReportBikeActivity.this, mMessage, 1500).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });


                } else {
                        com.norbero.utils.Toast.makeText(this, "上传照片后才可以提交", 1500).show();
                }
            } else {
                com.norbero.utils.Toast.makeText(this, "输入设备号后才可以提交", 1500).show();
            }
        } else {
            com.norbero.utils.Toast.makeText(this, "您未登录，请先登录在提交！", 1500).show();
            CommonUtil.gotoActivity(ReportBikeActivity.this, LoginActivity.class, true);
        }
    }

    /**
     * Binds the views from activity_report and routes all four clickable views to onClick.
     */
    private void initView() {
        imgback = (ImageView) findViewById(R.id.image_back_report);
        imgScan = (ImageView) findViewById(R.id.img_scan_code_report);
        imgPohto = (ImageView) findViewById(R.id.img_photo_reportBike);
        tvCommint = (TextView) findViewById(R.id.tv_commint_report);
        edSBH = (EditText) findViewById(R.id.ed_code_report);
        edConent = (EditText) findViewById(R.id.ed_conent_report);
        tvCommint.setOnClickListener(this);
        imgback.setOnClickListener(this);
        imgScan.setOnClickListener(this);
        imgPohto.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_scan_code_report:

                // The scanner's reply comes back under CHOOSE_PICTURE and is parsed in
                // onActivityResult.
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, CHOOSE_PICTURE); // 跳转到CaptureActivity扫一扫获取二维码
                break;
            case R.id.image_back_report:
                Log.e("imgPohto", "" + imgPohto.toString());
                finish();
                break;
            case R.id.img_photo_reportBike:
                showChoosePicDialog();
                break;
            case R.id.tv_commint_report:
                commint();
                break;
        }

    }

    /**
     * Decodes the file at path and scales it to exactly reqWidth×reqHeight, without keeping the
     * aspect ratio. A first bounds-only pass reads the size, and the subsample factor is the
     * larger of the width and height ratios, truncated to int. Example with 320×320: a 1000×600
     * image gives ratios 3.125 and 1.875, so inSampleSize is 3, and the result is then stretched
     * to 320×320. An image within 320×320 gets factor 0, decodes at full size and is scaled up; an
     * unreadable file returns null.
     */
    public Bitmap GetBitmap(final String path, final int reqWidth, final int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, options);
        final int width = options.outWidth;
        final int height = options.outHeight;
        float widthT = 0, heightT = 0;
        if (width > reqWidth || height > reqHeight) {
            widthT = (float) width / reqWidth;
            heightT = (float) height / reqHeight;
        }
        options.inJustDecodeBounds = false;
        final float be = Math.max(widthT, heightT);
        options.inSampleSize = (int) be;
        final Bitmap storedBitmap = BitmapFactory.decodeFile(path, options);
        if (storedBitmap == null) return null;
        return Bitmap.createScaledBitmap(storedBitmap, reqWidth,
                reqHeight, true);
    }

}
