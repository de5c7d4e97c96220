/*
 * QR scanner screen. onResume opens the camera and surfaceCreated stores the preview surface;
 * whichever comes second starts the preview. Frames are requested one at a time and decoded with
 * the ZXing QR reader. A hit releases the camera and returns the text, and a miss asks for the
 * next frame. onPause releases the camera, and a missing camera or a preview error closes the
 * screen.
 */
package com.norbero.scantwocode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norbero.R;

import java.io.IOException;

/** 扫一扫：后置摄像头预览，解出二维码后以 extra "result" 返回其文字 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening can throw if the camera is in use or not permitted; that case is treated like
        // having no camera.
        try {
            camera = Camera.open(); // 第一个后置摄像头，没有则为 null
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            finish(); // 结果默认为 RESULT_CANCELED
            return;
        }
        // Rotates only the on-screen preview for portrait; the frame data passed to onPreviewFrame
        // keeps the sensor orientation.
        camera.setDisplayOrientation(90);
        // One-shot, so only one frame is decoded at a time; it is re-armed after each failed
        // decode.
        camera.setOneShotPreviewCallback(this);
        // Starts here only if the surface already exists; otherwise surfaceCreated starts it.
        if (holder != null) startPreview();
    }

    /**
     * Needs both camera and holder set; if the surface can't be attached, the camera is released
     * and the screen closes.
     */
    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            releaseCamera();
            finish();
        }
    }

    private void releaseCamera() {
        if (camera == null) return;
        // Removes any frame callback so no frame arrives after release.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Ignores a frame that arrives after the camera was released.
        if (camera == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            // Uses the whole frame; the luminance source reads the first width*height bytes, which
            // is the Y plane of the default NV21 preview format.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // Released before finishing so no later frame can produce a second result.
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            cam.setOneShotPreviewCallback(this); // 没解出来，等下一帧
        } finally {
            // Runs after success and failure alike, so the reader starts clean on the next frame.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        holder = h;
        // Starts the preview only if onResume already opened the camera.
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
        // Cleared so onResume won't start a preview on a destroyed surface.
        holder = null;
    }
}
