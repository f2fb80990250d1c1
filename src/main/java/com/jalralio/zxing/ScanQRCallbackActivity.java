/*
 * Runs one request sent by the component and answers it through JsBridgeResult, using the call id
 * from its launch intent. skipTo starts the activity, and initData dispatches on the action.
 * Camera scan and album pick go out with startActivityForResult, and onActivityResult forwards the
 * scanned text or decodes the picked picture. Image and torch requests answer directly, and each
 * path that sends an answer then finishes the activity.
 */
package com.jalralio.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.zxing.RGBLuminanceSource;
import com.jalralio.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQRCallbackActivity extends Activity {

    /**
     * Request codes that let onActivityResult tell a camera scanner result from an album pick.
     */
    static final int REQUEST_CAMERA = 0x88;
    static final int CHOOSE_REQUEST = 0x89;

    /**
     * Call id that every reply is sent under; initData sets it from the launch intent.
     */
    private String ccCallId = "";

    /**
     * Stores the three values as the extras "action", "qrData" and "ccCallId", which initData
     * reads back by the same keys.
     */
    public static void skipTo(Context context, String action,
                              String qrData, String callId) {
        Intent intent = new Intent(context, ScanQRCallbackActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("qrData", qrData);
        intent.putExtra("ccCallId", callId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * 初始化
     */
    public void initData() {
        Intent intent = getIntent();
        try {
            if (intent == null) {
                finish();
            }

            String action = intent.getStringExtra("action");
            String qrData = intent.getStringExtra("qrData");
            JSONObject qrDataJson = null;
            // An empty or missing parameter string leaves qrDataJson null, which the handlers
            // treat as no options.
            if (!TextUtils.isEmpty(qrData)) {
                qrDataJson = new JSONObject(qrData);
            }
            ccCallId = intent.getStringExtra("ccCallId");

            // "scan" and "photo" answer from the screen they start; "image" and "light" answer at
            // once. An unknown action does nothing here.
            switch (action) {
                case "scan"://摄像头扫描
                    scan(qrDataJson);
                    break;
                case "photo": //相册
                    photo(qrDataJson);
                    break;
                case "image":
                    image(qrDataJson);
                    break;
                case "light": //light
                    light(qrDataJson);
                    break;
            }


        } catch (JSONException e) {
            // Invalid JSON in qrData is only logged here, and no reply is sent.
            e.printStackTrace();
        }
    }

    // Switches the torch of the first camera on or off as "light" says.
    private void light(JSONObject qrDataJson) throws JSONException {
        // Missing parameters or a missing "light" key turn the torch off; {"light":true} turns it
        // on and replies "on".
        boolean on = qrDataJson != null && qrDataJson.optBoolean("light");
        try {
            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            // Uses the first camera id. An empty id list throws ArrayIndexOutOfBoundsException,
            // which the RuntimeException catch turns into an error reply.
            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], on);
            JsBridgeResult.callbackJsBridgeSuccess(ccCallId, "light", on ? "on" : "off");
        } catch (CameraAccessException | RuntimeException e) {
            JsBridgeResult.callbackJsBridgeError(ccCallId, "light", String.valueOf(e.getMessage()));
        }
        finish();
    }

    // Reads the QR code in the picture at "imagePath".
    private void image(JSONObject qrDataJson) {
        // Missing parameters give an empty path; a null or empty decode result becomes an error
        // reply.
        String imagePath = qrDataJson == null ? "" : qrDataJson.optString("imagePath");
        callBackJsData(decodeImage(Uri.fromFile(new File(imagePath))));
        finish();
    }

    // Lets the user pick a picture from the album; onActivityResult reads its QR code.
    private void photo(JSONObject qrDataJson) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        this.startActivityForResult(intent, CHOOSE_REQUEST);
    }

    /**
     * Loads the picture at the uri as ARGB pixels, with the row stride equal to the bitmap width,
     * and hands them to CaptureActivity.decode. A failed read, a non-image or a denied permission
     * returns null, which callBackJsData reports as an error.
     */
    private String decodeImage(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            return CaptureActivity.decode(new RGBLuminanceSource(width, height, pixels));
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    ///摄像头扫描
    private void scan(JSONObject qrDataJson) {
        final Intent scannerIntent = new Intent(this, CaptureActivity.class);
        this.startActivityForResult(scannerIntent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scanner result answers cancel, then finishes the activity.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // The scanner returns its text in the extra "qr_scan_result".
                    String result = data.getStringExtra("qr_scan_result");
                    callBackJsData(result);
                    finish();
                    break;
                case CHOOSE_REQUEST:
                    // The album returns the chosen picture as a content uri in data.getData().
                    callBackJsData(decodeImage(data.getData()));
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } else {
            try {
                JsBridgeResult.callbackJsBridgeCancel(ccCallId, "scan");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Null or empty text sends an error with code -1, and other text a success with code 0. Both
     * use the "scan" message key, even for image and photo requests.
     */
    private void callBackJsData(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                JsBridgeResult.callbackJsBridgeError(ccCallId, "scan", "未扫描到数据");
            } else {
                JsBridgeResult.callbackJsBridgeSuccess(ccCallId, "scan", data);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
