/*
 * Drives the fault screen and the parking report screen through scanning a bike's code, taking and
 * cropping a photo, and submitting, then checks the fields that StandIn.server received. The
 * helpers scan, photo and submitted play the scanner screen, the camera and crop apps, and the
 * server round trip, in that order. signIn runs before each test, so both screens find a stored
 * phone number, camera permission and a cleared FileProvider cache. The last test checks the
 * refusal toast a screen shows when a box, a number or a photo is missing.
 */
package com.norbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norbero.activity.GetOutOfLineActivity;
import com.norbero.activity.ReportBikeActivity;
import com.norbero.scantwocode.CaptureActivity;
import com.norbero.utils.PreferenceUtil;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The fault and parking reports: scan the bike's code, take its photo, send the report. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void signIn() {
        // The report screens send this number as UserId; without a stored number they ask for a
        // login instead of submitting.
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setUserTel("13800000000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // FileProvider keeps the cache folder it first saw; each Robolectric test has a new one.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** The scanner screen reads a camera frame that shows the code, and hands back its result. */
    static void scan(Activity report, int scanButton, String code) throws Exception {
        report.findViewById(scanButton).performClick();
        Intent toScanner = shadowOf(report).getNextStartedActivity();
        // setup takes the scanner through create, start and resume, so its camera field is set by
        // the time it is read.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup().get();
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the preview's own size, so each frame pixel maps to one matrix
        // cell.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        // A YUV 4:2:0 frame holds a full luma plane of width × height bytes plus half as many
        // chroma bytes, so a 640×480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is written: dark modules become 0 and light ones 255, which
                // the byte cast stores as -1, still all ones.
                frame[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Hands the frame to the preview callback the scanner registered, as a camera would.
        shadowOf(camera).invokePreviewCallback(frame);
        // Returns the scanner's result code and intent to the report screen as the answer to the
        // intent it started.
        shadowOf(report).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Plays the camera and the crop apps; a crop that writes puts its picture where it is told. */
    static void photo(Activity report, int photoButton, boolean cropWrites) throws Exception {
        report.findViewById(photoButton).performClick();
        // The first item of the chooser dialog starts the camera, as the next assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(report).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(report).getNextStartedActivity();
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Another app can write only to a content uri that the intent grants it.
        assertEquals("content", out.getScheme());
        // The uri must be in the clip data as well as in the extra, because the intent's grant
        // flags apply to the uris in its data and clip data.
        assertEquals(out, crop.getClipData().getItemAt(0).getUri());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        if (cropWrites) {
            // Writing through the screen's own content resolver puts a 150×150 PNG at the uri, as
            // a crop app would.
            try (OutputStream file = report.getContentResolver().openOutputStream(out)) {
                Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
            }
        }
        shadowOf(report).receiveResult(crop, Activity.RESULT_OK, null);
    }

    static Map<String, String> submitted(Activity report, int submit) {
        // Counting first lets the new report be found by index even when earlier tests left
        // reports on the shared server.
        int before = StandIn.server.reports.size();
        report.findViewById(submit).performClick();
        // The upload runs off the main thread, so the main looper is pumped until the screen
        // finishes.
        StandIn.await(report::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, StandIn.server.reports.size());
        return StandIn.server.reports.get(before);
    }

    @Test
    public void faultReportReachesTheServer() throws Exception {
        GetOutOfLineActivity a = Robolectric.buildActivity(GetOutOfLineActivity.class).setup().get();
        ImageView box3 = a.findViewById(R.id.checkBox3);
        // Boxes 3, 1 and 8 are checked, and the second click on box 8 clears it again, as the
        // img_link8 drawable shows, so the expected title reflects boxes 1 and 3 only.
        box3.performClick();
        a.findViewById(R.id.checkBox1).performClick();
        a.findViewById(R.id.checkBox8).performClick();
        assertEquals(R.drawable.img_check3t, shadowOf(box3.getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.checkBox8).performClick();
        assertEquals(R.drawable.img_link8, shadowOf(((ImageView) a.findViewById(R.id.imglink8)).getDrawable()).getCreatedFromResId());
        scan(a, R.id.img_scan_code_report, "http://bike.example/d?m=123");
        photo(a, R.id.img_photo_bikeimg, true);
        ((EditText) a.findViewById(R.id.ed_content_gool)).setText("刹车失灵");
        Map<String, String> report = submitted(a, R.id.tv_commint_gool);
        assertEquals("13800000000", report.get("UserId"));
        assertEquals("刹车车轮", report.get("title"));
        assertEquals("刹车失灵", report.get("content"));
        // The expected device number is the value after m= in the scanned text.
        assertEquals("123", report.get("deviceNo"));
        assertTrue(Integer.parseInt(report.get("fileSize")) > 0);
    }

    @Test
    public void parkingReportReachesTheServer() throws Exception {
        ReportBikeActivity a = Robolectric.buildActivity(ReportBikeActivity.class).setup().get();
        // A scanned text with no m= part is expected whole as the device number.
        scan(a, R.id.img_scan_code_report, "B-778");
        photo(a, R.id.img_photo_reportBike, true);
        Map<String, String> report = submitted(a, R.id.tv_commint_report);
        assertEquals("举报违停", report.get("title"));
        assertEquals("B-778", report.get("deviceNo"));
        assertTrue(Integer.parseInt(report.get("fileSize")) > 0);
    }

    @Test
    public void reportsNeedAFaultANumberAndAPhoto() throws Exception {
        // As on a device, a file that holds no picture decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        GetOutOfLineActivity fault = Robolectric.buildActivity(GetOutOfLineActivity.class).setup().get();
        ((EditText) fault.findViewById(R.id.ed_pzh_gool)).setText("123");
        fault.findViewById(R.id.tv_commint_gool).performClick();
        assertEquals("要选择故障信息和输入设备号后才可以提交", ShadowToast.getTextOfLatestToast());
        // With a box checked and the number still in place, the missing photo is the next refusal.
        fault.findViewById(R.id.checkBox2).performClick();
        fault.findViewById(R.id.tv_commint_gool).performClick();
        assertEquals("上传照片后才可以提交", ShadowToast.getTextOfLatestToast());
        // A crop that reports success but wrote nothing leaves the report without a photo.
        photo(fault, R.id.img_photo_bikeimg, false);
        fault.findViewById(R.id.tv_commint_gool).performClick();
        assertEquals("上传照片后才可以提交", ShadowToast.getTextOfLatestToast());

        ReportBikeActivity parking = Robolectric.buildActivity(ReportBikeActivity.class).setup().get();
        parking.findViewById(R.id.tv_commint_report).performClick();
        assertEquals("输入设备号后才可以提交", ShadowToast.getTextOfLatestToast());
        EditText number = parking.findViewById(R.id.ed_code_report);
        // A text with two m= parts gives no device number, and the screen writes a notice into the
        // number field instead.
        scan(parking, R.id.img_scan_code_report, "x?m=1m=2");
        assertEquals("无法获取设备号，请手动输入", number.getText().toString());
        photo(parking, R.id.img_photo_reportBike, false);
        parking.findViewById(R.id.tv_commint_report).performClick();
        assertEquals("上传照片后才可以提交", ShadowToast.getTextOfLatestToast());
    }
}
