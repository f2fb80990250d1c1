/*
 * Robolectric tests of the ComponentScanQR actions scan, photo, image and light, using QR codes
 * made with ZXing's QRCodeWriter so the expected text is known. openScan calls an action and
 * builds ScanQRCallbackActivity from the intent the host activity started. Tests then feed
 * CaptureActivity a synthetic NV21 preview frame, hand the callback activity a result through
 * receiveResult, or just await. Answers under "qr" carry code, message and data, and each test
 * checks that the callback activity finishes. Native graphics mode makes Bitmap pixels and PNG
 * encoding real, so the pictures can be decoded.
 */
package com.jalralio.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalralio.AppHost;
import com.jalralio.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static com.jalralio.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera is the host's device: the test feeds it frames that hold QR codes it made. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrTest {

    /**
     * Encodes text into a 200×200 BitMatrix in which true marks a dark pixel; frame and picture
     * both build on it.
     */
    private static BitMatrix qr(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    }

    /** A camera preview frame (NV21) of a white scene with the QR code in it. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 is width*height luma bytes followed by width*height/2 interleaved chroma bytes; for
        // example, 640×480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        // Chroma 128 is neutral, so with luma 0xFF the scene is plain white.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        BitMatrix code = qr(text);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // The code is drawn on the luma plane only, offset 20 pixels right and down.
                    // The frame must be at least 220 pixels on each side for the code to stay in
                    // its rows and inside the luma plane.
                    frame[(y + 20) * width + x + 20] = 0;
                }
            }
        }
        return frame;
    }

    /**
     * Writes the code as black and white ARGB pixels to cacheDir/qr.png; every call overwrites the
     * same file, and the quality 100 has no effect on lossless PNG.
     */
    private static File picture(Context context, String text) throws Exception {
        BitMatrix code = qr(text);
        Bitmap bitmap = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                bitmap.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = new File(context.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The page asks ComponentScanQR; the app opens ScanQRCallbackActivity, which the host starts. */
    private static Activity openScan(AppHost host, String mode, String data) throws Exception {
        // Answers to every action in this file come back under the callback name "qr".
        host.callNative("ComponentScanQR", mode, "qr", data);
        idle();
        // Takes the next started intent off the shadow's queue, so each openScan consumes one
        // start; setup runs the new activity through its lifecycle to resumed.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        return Robolectric.buildActivity(ScanQRCallbackActivity.class, intent).setup().get();
    }

    /**
     * The callback activity starts CaptureActivity for a result. The test builds that activity
     * from the request, pushes a frame holding "hello qr" through the camera's preview callback,
     * and relays the scanner's result back.
     */
    @Test
    public void scanDecodesACameraFrameAndAnswersTheText() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            Activity scan = openScan(host, "scan", "");
            ShadowActivity.IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            // The back-facing camera with id 0 must be registered before CaptureActivity is built,
            // since the test then expects it to hold an open camera.
            ShadowCamera.addCameraInfo(0, back);
            CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
            // Reads CaptureActivity's private camera field; the frame is sized from that camera's
            // preview size so the NV21 buffer matches what the callback expects.
            Camera camera = ReflectionHelpers.getField(scanner, "camera");
            Camera.Size size = camera.getParameters().getPreviewSize();
            shadowOf(camera).invokePreviewCallback(frame("hello qr", size.width, size.height));
            assertTrue(scanner.isFinishing());
            // Hands the scanner's own result code and intent to the callback activity as if the
            // system were returning them.
            shadowOf(scan).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

            JSONObject answer = host.awaitJs("qr");
            // Success is code 0, the action name as message, and the decoded text as data.
            assertEquals(0, answer.getInt("code"));
            assertEquals("scan", answer.getString("message"));
            assertEquals("hello qr", answer.getString("data"));
            assertTrue(scan.isFinishing());
        }
    }

    /**
     * An OK result whose "qr_scan_result" is empty must answer code -1 with a message starting
     * "scan-->". A second scan, cancelled with no data intent, must answer code 1 "scan--> Cancel"
     * and finish its activity.
     */
    @Test
    public void emptyScanAnswersAnErrorAndCancelAnswersCancel() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            Activity scan = openScan(host, "scan", "");
            Intent request = shadowOf(scan).getNextStartedActivityForResult().intent;
            shadowOf(scan).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", ""));
            JSONObject answer = host.awaitJs("qr");
            assertEquals(-1, answer.getInt("code"));
            assertEquals("scan-->未扫描到数据", answer.getString("message"));

            // A fresh callback activity is opened because the first one has already answered and
            // finished.
            Activity cancelled = openScan(host, "scan", "");
            request = shadowOf(cancelled).getNextStartedActivityForResult().intent;
            shadowOf(cancelled).receiveResult(request, Activity.RESULT_CANCELED, null);
            answer = host.awaitJs("qr");
            assertEquals(1, answer.getInt("code"));
            assertEquals("scan--> Cancel", answer.getString("message"));
            assertTrue(cancelled.isFinishing());
        }
    }

    /**
     * The photo action must request ACTION_PICK; the test answers with a file Uri of a PNG holding
     * "from album", which is expected to be decoded into data.
     */
    @Test
    public void photoReadsTheCodeInAPictureFromTheAlbum() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            Activity scan = openScan(host, "photo", "");
            Intent request = shadowOf(scan).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, request.getAction());
            Uri picked = Uri.fromFile(picture(scan, "from album"));
            shadowOf(scan).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals("from album", host.awaitJs("qr").getString("data"));
            assertTrue(scan.isFinishing());
        }
    }

    /**
     * No activity result is involved here: the picture's path goes in as imagePath in the JSON
     * argument, and the answer follows from opening the callback activity alone.
     */
    @Test
    public void imageReadsTheCodeInThePictureAtImagePath() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            File file = picture(host.activity, "from file");
            Activity scan = openScan(host, "image", new JSONObject().put("imagePath", file.getPath()).toString());
            assertEquals("from file", host.awaitJs("qr").getString("data"));
            assertTrue(scan.isFinishing());
        }
    }

    @Test
    public void lightSwitchesTheTorchOnAndOff() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            CameraManager cameras = (CameraManager) host.activity.getSystemService(Context.CAMERA_SERVICE);
            // A camera "0" with default characteristics must exist in the CameraManager shadow so
            // the torch state can be set and read.
            shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
            // With light true the answer is expected to be message "light" and data "on", with the
            // torch of camera "0" on.
            Activity scan = openScan(host, "light", "{\"light\":true}");
            JSONObject answer = host.awaitJs("qr");
            assertEquals("light", answer.getString("message"));
            assertEquals("on", answer.getString("data"));
            assertTrue(shadowOf(cameras).getTorchMode("0"));
            assertTrue(scan.isFinishing());
            // The second activity is not kept; only the "off" answer and the torch state are
            // checked.
            openScan(host, "light", "{\"light\":false}");
            assertEquals("off", host.awaitJs("qr").getString("data"));
            assertTrue(!shadowOf(cameras).getTorchMode("0"));
        }
    }
}
