/*
 * The camera is opened in onResume and released in onPause, while the preview surface arrives
 * through SurfaceHolder callbacks on its own schedule; surfaceHolder and camera are kept so
 * whichever comes second attaches the preview. Each preview frame is decoded as it arrives, and
 * the first success ends the activity.
 */
package com.jalralio.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * The QR scanner: shows the camera's preview and decodes its frames until one holds a QR code,
 * then returns the code's text as "qr_scan_result" with RESULT_OK. Without a camera it closes
 * cancelled.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String SCAN_RESULT = "qr_scan_result";

    private SurfaceHolder surfaceHolder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        // The surface is created later; surfaceCreated then attaches it to the camera if one is
        // open.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open throws when the camera is busy or denied and returns null when there is no
        // back camera; both end the activity.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            finish();
            return;
        }
        // Rotates only what is shown; the frame bytes given to onPreviewFrame stay in sensor
        // orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (surfaceHolder != null) {
            // Needed when the surface outlived a pause, since surfaceCreated is not called again
            // for it.
            surfaceCreated(surfaceHolder);
        }
        // Frames flow once the preview has a surface.
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The frame callback is cleared before release so no frame reaches a released camera,
            // and camera is nulled so onResume opens a fresh one.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Reads the whole luma plane of the default NV21 frame, uncropped and unmirrored, e.g.
        // 640x480 reads the first 307200 bytes.
        String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false));
        // Frames can still arrive after finish until onPause stops them, so only the first decoded
        // text sets the result.
        if (text != null && !isFinishing()) {
            setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, text));
            finish();
        }
    }

    /** The text of the QR code in the picture, or null when there is none. */
    public static String decode(LuminanceSource source) {
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
