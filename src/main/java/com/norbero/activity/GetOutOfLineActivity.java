/*
 * Collects a bicycle fault report and posts it as a multipart request. The report holds one or
 * more fault labels toggled by eight check images, a device number typed in or filled from a scan,
 * optional text and a photo. onClick routes taps to the scanner, the toggles, the photo dialog or
 * commint. Photos go through a capture-then-crop chain of activities whose results arrive in
 * onActivityResult by request code, which sets ifimg and imagePath for commint to read. Android N
 * and later use FileProvider content Uris and external cache files, and older versions use file
 * Uris on external storage.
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

public class GetOutOfLineActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView imgBack, imgBikePhoto;
	private ImageView imgBrake, imgTyre, imgPedal, imgLock, imgPrivate,
			imgTwoCode, imgGetOutOgLine, imgBell, imgOtherProblem;
	private EditText edContent, edPZH;
	private TextView tvCommint;

	private ImageView box1, box2, box3, box4, box5, box6, box7, box8;// 选项框

	private ImageView img_scan_code_report;

	private ImageView link4, link5, link8;// 链接

	private boolean flag1 = false;
	private boolean flag2 = false;
	private boolean flag3 = false;
	private boolean flag4 = false;
	private boolean flag5 = false;
	private boolean flag6 = false;
	private boolean flag7 = false;
	private boolean flag8 = false;
	private boolean flag9 = false;

	private String bellStr = "";
	private String tyreStr = "";
	private String privateStr = "";
	private String otherStr = "";
	private String pedalStr = "";
	private String twocodeStr = "";
	private String getoutoflineStr = "";
	private String brakeStr = "";
	private String lockStr = "";

	private String allStr = "";

	/**
	 * Each StrN holds either the empty string or its box's fixed label, and onClick toggles only
	 * between those two values; commint joins all eight, so an empty join means no fault was
	 * picked.
	 */
	private String Str1 = "";
	private String Str2 = "";
	private String Str3 = "";
	private String Str4 = "";
	private String Str5 = "";
	private String Str6 = "";
	private String Str7 = "";
	private String Str8 = "";

	private String StrAll = "";

	private String edPZHStr;
	private String edContentStr;
	/**
	 * TAKE_PICTURE and CHOOSE_PICTURE serve both as dialog item indexes and as request codes;
	 * every request code here (0, 1, 2, 3, 5001, 5003) must stay distinct because onActivityResult
	 * switches on them.
	 */
	protected static final int TAKE_PICTURE = 0;
	protected static final int CHOOSE_PICTURE = 1;

	private String userTel;
	private String feetbackUpURL = HttpURL.URL_UPBACK;
	RequestParams params;
	private String imagePath = "";

	/**
	 * Stays 0 until an image result comes back with RESULT_OK; commint refuses to submit unless it
	 * is 1.
	 */
	private int ifimg = 0;

	/**
	 * Static, so it is shared by every instance; the pre-N camera writes to this Uri, and
	 * startPhotoZoom overwrites it with whatever Uri it crops.
	 */
	protected static Uri tempUri;
	private static final int CROP_SMALL_PICTURE = 2;
	private File imgUP;

	private static final int SHOW_BIKE_NO = 3;

	public final int GET_IMAGE_BY_CAMERA_U = 5001;
	/**
	 * Set just before the N+ camera starts and read when GET_IMAGE_BY_CAMERA_U returns; if it is
	 * null there, no crop is started.
	 */
	public Uri imageUriFromCamera;
	public final int CROP_IMAGE_U = 5003;
	public final String USER_IMAGE_NAME = "image.png";
	public final String USER_CROP_IMAGE_NAME = "temporary.png";

	/**
	 * Output target for cropImage; on N and later it is a content Uri for temporary.png in the
	 * external cache.
	 */
	public Uri cropImageUri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_out_of_line);
		// An empty default here is what commint treats as "not logged in".
		userTel = PreferenceUtil.getInstance(this).getUserTel("");
		initView();
		ifimg = 0;
	}

	private void initView() {
		edPZH = (EditText) findViewById(R.id.ed_pzh_gool);
		edContent = (EditText) findViewById(R.id.ed_content_gool);
		tvCommint = (TextView) findViewById(R.id.tv_commint_gool);
		imgBack = (ImageView) findViewById(R.id.image_back_getoutofline);
		imgBikePhoto = (ImageView) findViewById(R.id.img_photo_bikeimg);

		img_scan_code_report = (ImageView) findViewById(R.id.img_scan_code_report);

		box1 = (ImageView) findViewById(R.id.checkBox1);
		box2 = (ImageView) findViewById(R.id.checkBox2);
		box3 = (ImageView) findViewById(R.id.checkBox3);
		box4 = (ImageView) findViewById(R.id.checkBox4);
		link4 = (ImageView) findViewById(R.id.imglink4);
		box5 = (ImageView) findViewById(R.id.checkBox5);
		link5 = (ImageView) findViewById(R.id.imglink5);
		box6 = (ImageView) findViewById(R.id.checkBox6);
		box7 = (ImageView) findViewById(R.id.checkBox7);
		box8 = (ImageView) findViewById(R.id.checkBox8);
		link8 = (ImageView) findViewById(R.id.imglink8);

		// The link images get no listeners; they change only together with boxes 4, 5 and 8.
		box1.setOnClickListener(this);
		box2.setOnClickListener(this);
		box3.setOnClickListener(this);
		box4.setOnClickListener(this);
		box5.setOnClickListener(this);
		box6.setOnClickListener(this);
		box7.setOnClickListener(this);
		box8.setOnClickListener(this);

		img_scan_code_report.setOnClickListener(this);
		tvCommint.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		imgBikePhoto.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.image_back_getoutofline:
			finish();
			break;
		case R.id.img_scan_code_report:
			intent = new Intent(GetOutOfLineActivity.this, CaptureActivity.class);
			startActivityForResult(intent, SHOW_BIKE_NO);
			break;

		case R.id.checkBox1:
			// An empty label means unchecked: a click sets the label and the highlighted drawable,
			// and a second click clears both; with any other value the click does nothing.
			if (Str1.equals("")) {
				Str1 = "刹车";
				box1.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check1t));
			} else if (Str1.equals("刹车")) {
				Str1 = "";
				box1.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check1));
			}
			break;
		case R.id.checkBox2:
			if (Str2.equals("")) {
				Str2 = "车筐";
				box2.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check2t));
			} else if (Str2.equals("车筐")) {
				Str2 = "";
				box2.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check2));
			}
			break;

		case R.id.checkBox3:
			if (Str3.equals("")) {
				Str3 = "车轮";
				box3.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check3t));
			} else if (Str3.equals("车轮")) {
				Str3 = "";
				box3.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check3));
			}
			break;
		case R.id.checkBox4:
			if (Str4.equals("")) {
				// Box 4 also swaps its link image so both parts look selected together; boxes 5
				// and 8 do the same.
				box4.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check4t));
				link4.setImageDrawable(getResources().getDrawable(
						R.drawable.img_link4t));
				Str4 = "踏板";
			} else if (Str4.equals("踏板")) {
				Str4 = "";
				box4.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check4));
				link4.setImageDrawable(getResources().getDrawable(
						R.drawable.img_link4));
			}
			break;
		case R.id.checkBox5:
			if (Str5.equals("")) {
				Str5 = "坐垫";
				box5.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check5t));
				link5.setImageDrawable(getResources().getDrawable(
						R.drawable.img_link5t));
			} else if (Str5.equals("坐垫")) {
				Str5 = "";
				box5.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check5));
				link5.setImageDrawable(getResources().getDrawable(
						R.drawable.img_link5));
			}
			break;
		case R.id.checkBox6:
			if (Str6.equals("")) {
				Str6 = "车锁";
				box6.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check6t));
			} else if (Str6.equals("车锁")) {
				Str6 = "";
				box6.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check6));
			}
			break;
		case R.id.checkBox7:
			if (Str7.equals("")) {
				Str7 = "其他";
				box7.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check7t));
			} else if (Str7.equals("其他")) {
				Str7 = "";
				box7.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check7));
			}
			break;
		case R.id.checkBox8:
			if (Str8.equals("")) {
				Str8 = "链条";
				box8.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check8t));
				link8.setImageDrawable(getResources().getDrawable(
						R.drawable.img_link8t));
			} else if (Str8.equals("链条")) {
				Str8 = "";
				box8.setImageDrawable(getResources().getDrawable(
						R.drawable.img_check8));
				link8.setImageDrawable(getResources().getDrawable(
						R.drawable.img_link8));
			}
			break;

		case R.id.img_photo_bikeimg:
			showChoosePicDialog();
			break;

		case R.id.tv_commint_gool:
			commint();
			break;
		default:
			break;
		}
	}



	private void showChoosePicDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择方式");
		// With one list entry, which is 0 when it is tapped, matching TAKE_PICTURE below.
		String[] items = {"拍照"};
		builder.setNegativeButton("取消", null);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case CHOOSE_PICTURE://从相册选
						Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
						openAlbumIntent.setType("image/*");//相片类型
						startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);

						break;
					case TAKE_PICTURE://拍照
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							// The lambda runs with the permission outcome; on denial only a toast
							// is shown and no camera is started.
							onPermissionRequests(Manifest.permission.CAMERA,isHavePermission -> {
								if (isHavePermission) {
									//拍照后图片
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									File imageFromCameraU = createImagePathFile(GetOutOfLineActivity.this);
									// 给图片url 是为了让相机将拍出来的照片保存到我们定义的这个路径下
									intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
									//临时授权
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									// The read grant added above lets the camera app open this
									// content Uri; the same authority string is used in cropImage.
									imageUriFromCamera = FileProvider.getUriForFile(GetOutOfLineActivity.this, "com.norbero.provider", imageFromCameraU);

									intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
									startActivityForResult(intent, GET_IMAGE_BY_CAMERA_U); // 发起拍照预览界面
								}else{
									Toast.makeText(GetOutOfLineActivity.this, "拍照无法正常使用", Toast.LENGTH_SHORT).show();
								}
							});
						}else{
							// 发起拍照预览界面
							Intent openCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
							// Below N the camera writes image.jpg at the external storage root,
							// and the TAKE_PICTURE result then crops tempUri.
							tempUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
							startActivityForResult(openCameraIntent, TAKE_PICTURE);
						}
						break;
				}
			}
		});
		builder.create().show();
	}

	public File createImagePathFile(Activity activity) {
		// The name is fixed, so each capture overwrites the previous image.png.
		File imagePathFile = new File(activity.getExternalCacheDir(), USER_IMAGE_NAME);
		Uri.fromFile(imagePathFile);
		return imagePathFile;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored entirely, leaving ifimg and imagePath unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case TAKE_PICTURE:// 调用相机拍照
					// ifimg becomes 1 as soon as the photo result arrives, before the crop
					// returns.
					ifimg = 1;
					startPhotoZoom(tempUri); // 开始对图片进行裁剪处理

					break;
				case CHOOSE_PICTURE:// 直接从相册获取
					ifimg = 1;
					startPhotoZoom(data.getData());
					break;
				case CROP_SMALL_PICTURE:// 取得裁剪后的图片
					ifimg = 1;

					// The return-data crop sends the bitmap back in the extras; with null data,
					// imagePath keeps its old value.
					if (data != null) {
						setImageToView(data); // 展示拍照后的图片
					}
					break;

				case SHOW_BIKE_NO:
					// The scanner's reply is recognised by the Intent's string form; any other
					// reply is treated as an image Uri to crop.
					if (data.toString().equals("Intent { (has extras) }")) {
						Bundle b = data.getExtras();
						String itemId = b.getString("result");
						try {
							// For example, "…?m=12345" splits into two parts and fills in "12345".
							// Text with two "m=" splits into three parts and gets the manual-entry
							// message. Text with no "m=" is copied whole.
							if (itemId != null && itemId.contains("m=")) {
								String[] s = itemId.split("m=");
								if (s.length == 2) {
									edPZH.setText(s[1]);

								} else {
									edPZH.setText("无法获取设备号，请手动输入");
								}

							} else {
								edPZH.setText(itemId);

							}
						} catch (Exception e) {
							e.printStackTrace();
							edPZH.setText("无法获取设备号，请手动输入");
						}

					} else {
						startPhotoZoom(data.getData());
					}
					break;

				case GET_IMAGE_BY_CAMERA_U:
					if (imageUriFromCamera != null)
						cropImage(imageUriFromCamera, 1, 1, CROP_IMAGE_U);
					break;

				case CROP_IMAGE_U:
					// Reads the crop's output file rather than the returned Intent; a failed
					// decode breaks out before ifimg or imagePath change.
					String temporaryPath=getExternalCacheDir()+"/"+USER_CROP_IMAGE_NAME;
					Bitmap imageBitmap = GetBitmap(temporaryPath, 320, 320);
					if (imageBitmap == null) break;
					ifimg = 1;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					imageBitmap.compress(Bitmap.CompressFormat.PNG, 70, baos);
					imgBikePhoto.setImageBitmap(imageBitmap);

					// imagePath points at the cache file; commint on N and later rebuilds this
					// same path itself.
					imagePath=getExternalCacheDir()+"/"+USER_CROP_IMAGE_NAME;
					break;
			}
		}
	}

	public void cropImage(Uri imageUri , int aspect_x, int aspect_y, int requestCode) {
		// The fixed cache name means each crop overwrites the last, and CROP_IMAGE_U and commint
		// both read this file.
		File tmpFile = new File(getExternalCacheDir(), USER_CROP_IMAGE_NAME);
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The crop app must read the source and write the output; the ClipData carries the
			// grants to the output Uri, since the flags apply to the Intent's data and clip Uris.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			cropImageUri = FileProvider.getUriForFile(GetOutOfLineActivity.this,"com.norbero.provider", tmpFile);//通过FileProvider创建一个content类型的Uri
			intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cropImageUri));
		} else {
			cropImageUri = Uri.fromFile(tmpFile);
		}
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");//发送裁剪信号
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Unlike cropImage, asks for the cropped bitmap back inside the result Intent ("return-data"),
	 * so its result goes to setImageToView rather than to a file.
	 */
	protected void startPhotoZoom(Uri uri) {

		if (uri == null) {

			// A null uri is only logged; the crop intent below is still sent with it.
			Log.i("tag", "The uri is not exist.");

		}

		tempUri = uri; // 对全局变量的Uri进行赋值

		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");

		// 设置裁剪

		intent.putExtra("crop", "true");

		// aspectX , aspectY :宽高的比例

		intent.putExtra("aspectX", 1);

		intent.putExtra("aspectY", 1);

		// outputX , outputY : 裁剪图片宽高

		intent.putExtra("outputX", 150);

		intent.putExtra("outputY", 150);

		intent.putExtra("return-data", true);

		startActivityForResult(intent, CROP_SMALL_PICTURE);

	}

	protected void setImageToView(Intent data) {

		Bundle extras = data.getExtras();

		if (extras != null) {

			Bitmap photo = extras.getParcelable("data");

			imgBikePhoto.setImageBitmap(photo); // 对ImageView 进行赋值，传入裁剪后的图片

			// The file is named by the current milliseconds, so each crop makes a new file; below
			// N, commint uploads the file at this returned path.
			imagePath = Utils.savePhoto(photo,
					Environment.getExternalStorageDirectory().getAbsolutePath(),
					String.valueOf(System.currentTimeMillis())); // 这里对图片进行本地存储处理
		}

	}

	private void commint() {
		// The checks run in order: login, then fault labels plus device number, then ifimg, and
		// each failure shows its own toast.
		if (userTel != null && !userTel.equals("")) {
			edPZHStr = edPZH.getText().toString().trim();
			edContentStr = edContent.getText().toString().trim();
			// Labels join in box order with no separator, whatever the click order; for example,
			// boxes 3 and 1 checked give "刹车车轮".
			StrAll = Str1 + Str2 + Str3 + Str4 + Str5 + Str6 + Str7 + Str8;

			if (StrAll != null && !StrAll.equals("") && edPZHStr != null
					&& !edPZHStr.equals("")) {
				if (ifimg == 1) {
					if (imagePath != null && !imagePath.equals("")) {// 如果已拍照
						// On N and later the upload always uses temporary.png from the cache,
						// whatever imagePath holds; below N it uses the file at imagePath.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							imgUP = new File(getExternalCacheDir(),USER_CROP_IMAGE_NAME);
						} else {
							imgUP = new File(imagePath);
						}
						params = new RequestParams();
						params.addBodyParameter("UserId", userTel);
						params.addBodyParameter("file", imgUP);
						params.addBodyParameter("title", StrAll);
						params.addBodyParameter("content", edContentStr);
						params.addBodyParameter("deviceNo", edPZHStr);
					} else {
						// Reached when ifimg is 1 but imagePath is empty, such as after a crop
						// returned no data; the request is then sent with an empty string as the
						// file field.
						params = new RequestParams();
						params.addBodyParameter("UserId", userTel);
						params.addBodyParameter("file", "");
						params.addBodyParameter("title", StrAll);
						params.addBodyParameter("content", edContentStr);
						params.addBodyParameter("deviceNo", edPZHStr);
					}

					HttpUtils mUtils = new HttpUtils();
					mUtils.send(HttpRequest.HttpMethod.POST, feetbackUpURL, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							com.norbero.utils.Toast
									.makeText(GetOutOfLineActivity.this,
											"提交失败请检查网络后重试！", 1500).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// Success is judged by the raw body containing the label before any
							// parsing; both branches then show the JSON "Message" field.
							if (!arg0.result.equals(null) && arg0.result.contains("成功")) {

								try {
									JSONObject jobject = new JSONObject(
											arg0.result);
									String mMessage = jobject
											.optString("Message");
									// The form is cleared and the activity finishes only if the
									// body also parses as JSON; a JSONException leaves the screen
									// open with no toast.
									edPZH.setText("");
									edContent.setText("");
									imagePath = "";
									flag1 = false;
									flag2 = false;
									flag3 = false;
									flag4 = false;
									flag5 = false;
									flag6 = false;
									flag7 = false;
									flag8 = false;
									flag9 = false;
									com.norbero.utils.Toast
											.makeText(GetOutOfLineActivity.this,
													mMessage, 1500).show();
									finish();

								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								try {
									JSONObject jobjectErr = new JSONObject(
											arg0.result);
									String eMessage = jobjectErr
											.optString("Message");
									com.norbero.utils.Toast.makeText(
											GetOutOfLineActivity.this, eMessage,
											1500).show();

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				} else {
					com.norbero.utils.Toast.makeText(this,
							"上传照片后才可以提交", 1500).show();
				}

			} else {
				com.norbero.utils.Toast
						.makeText(this, "要选择故障信息和输入设备号后才可以提交", 1500)
						.show();
			}

		} else {
			com.norbero.utils.Toast.makeText(this, "您未登录，请先登录在提交！", 1500)
					.show();
			// The user is sent to LoginActivity after the toast.
			CommonUtil.gotoActivity(GetOutOfLineActivity.this,
					LoginActivity.class, true);
		}

	}

	/**
	 * @param path 文件路径
	 * @param w    the width of destination area
	 * @param h    the height of destination area
	 * @return the bitmap scaled to w x h, or null if the file can't be decoded
	 */
	public Bitmap GetBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels; the second
		// decode below does the real work.
		opts.inJustDecodeBounds = true;// 设置了此属性一定要记得将值设置为false
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(path, opts);


		// 获取到这个图片的原始宽度和高度
		int picWidth = opts.outWidth;
		int picHeight = opts.outHeight;
		float widthScale = 0;
		float hightScale = 0;
		// 根据目标大小和图片大小计算出缩放比例
		if (picWidth > w || picHeight > h) {
			// For example, a 1000x800 file with w = h = 320 gives 3.125 and 2.5, and the larger
			// one, 3.125, is used.
			widthScale = (float) picWidth / w;
			hightScale = (float) picHeight / h;
		}
		opts.inJustDecodeBounds = false;// 这里一定要将其设置回false，因为之前我们将其设置成true
		// 是为了将图片的长和宽获取出来存到opts里
		float scale = widthScale > hightScale ? widthScale : hightScale;// 缩放比例
		// isSampleSize是表示对图片的缩放程度，比如值为2图片的宽度和高度都变为以前的1/2
		opts.inSampleSize = (int) scale;
		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		// A missing or unreadable file gives null. Otherwise the result is always exactly w×h:
		// a 320x240 decode is stretched to 320x320, so the aspect ratio is not kept.
		if (decoded == null) return null;
		return Bitmap.createScaledBitmap(decoded, w, h, true);
	}

}
