/*
 * Drives the page's image requests on Robolectric with native graphics. A ComponentMedia bridge
 * call makes the app start MediaCallbackActivity, and the test builds that activity from the
 * recorded intent. It then answers the activity's picker or camera request with images it
 * generated itself and reads the JSON that the page's callback receives. The last test runs
 * ConvertFileThread directly on the test thread, with no activity.
 */
package com.jalralio.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalralio.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Random;

import static com.jalralio.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picker and the camera app are the host's: the test answers their requests with images it made. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    /** An opaque image; a noisy one is far over Luban's 100 KB. */
    static void writeImage(OutputStream out, int size, boolean noisy) throws Exception {
        // Seed 3 makes the noise, and so the file sizes, the same on every run.
        Random random = new Random(3);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Noisy pixels take a random RGB with the alpha byte forced to full. Plain pixels
                // all share one opaque color, which PNG packs very small.
                bitmap.setPixel(x, y, noisy ? 0xFF000000 | random.nextInt(0xFFFFFF) : 0xFF336699);
            }
        }
        // Marks the bitmap opaque so the PNG carries no alpha channel.
        bitmap.setHasAlpha(false);
        // PNG is lossless, so the quality value 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed here, so callers hand over a fresh stream they don't use again.
        out.close();
    }

    /**
     * Writes the image into dir under name and returns the file, so tests can pass on its path or
     * URI.
     */
    static File image(File dir, String name, int size, boolean noisy) throws Exception {
        File file = new File(dir, name);
        writeImage(new FileOutputStream(file), size, noisy);
        return file;
    }

    /** The page asks ComponentMedia; the app opens MediaCallbackActivity, which the host starts. */
    private static Activity openMedia(AppHost host, String action, String data) throws Exception {
        // Like the other bridge tests, this marks the page finished before calling native code.
        host.pageFinished();
        host.callNative("ComponentMedia", action, "images", data);
        // Runs the main looper so the component's activity start is recorded before it is read.
        idle();
        // Robolectric only records started activities. So the test builds and sets up
        // MediaCallbackActivity itself from the recorded intent, as the system would.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        return Robolectric.buildActivity(MediaCallbackActivity.class, intent).setup().get();
    }

    @Test
    public void photoPicksUpToNImagesAndAnswersThemCompressed() throws Exception {
        try (AppHost host = AppHost.launch()) {
            // maxSelectNum 2 must reach the picker as its pick limit.
            Activity media = openMedia(host, "photo", "{\"maxSelectNum\":2}");
            ShadowActivity.IntentForResult pick = shadowOf(media).getNextStartedActivityForResult();
            assertEquals(2, pick.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
            // The 400-pixel noisy image is large and comes back as jpg. The 20-pixel plain one
            // keeps its png type.
            File big = image(media.getCacheDir(), "big.png", 400, true);
            File small = image(media.getCacheDir(), "small.png", 20, false);
            // Two ClipData items are how a multi-select picker returns its choices.
            ClipData clip = ClipData.newRawUri("images", Uri.fromFile(big));
            clip.addItem(new ClipData.Item(Uri.fromFile(small)));
            Intent picked = new Intent();
            picked.setClipData(clip);
            shadowOf(media).receiveResult(pick.intent, Activity.RESULT_OK, picked);

            JSONObject answer = host.awaitJs("images");
            assertEquals("images", answer.getString("message"));
            JSONArray images = answer.getJSONArray("data");
            assertEquals(2, images.length());
            for (int i = 0; i < 2; i++) {
                JSONObject image = images.getJSONObject(i);
                // Answer order isn't asserted, so the expected type is chosen by source file: the
                // small file keeps png, the big one comes back as jpg.
                String type = image.getString("imagePath").endsWith("small.png") ? "png" : "jpg";
                assertEquals(type, image.getString("imageType"));
                assertEquals("data:image/" + type + ";base64,", image.getString("imagePrefix"));
                assertTrue(image.getString("imageBase64").length() > 0);
            }
            // After answering, the activity finishes itself.
            assertTrue(media.isFinishing());
        }
    }

    @Test
    public void cancelledPickAnswersCancelAndBrokenImageAnswersError() throws Exception {
        try (AppHost host = AppHost.launch()) {
            Activity media = openMedia(host, "photo", "");
            ShadowActivity.IntentForResult pick = shadowOf(media).getNextStartedActivityForResult();
            // A cancelled pick with no data answers code 1.
            shadowOf(media).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
            assertEquals(1, host.awaitJs("images").getInt("code"));
            assertTrue(media.isFinishing());
            // Kept so that the second answer, sent to the same callback name, can be told apart
            // from this one.
            String cancelled = host.lastJs();

            Activity broken = openMedia(host, "photo", "");
            File file = new File(broken.getCacheDir(), "broken.jpg");
            // 200 KB of zero bytes is a file that can't be decoded as an image.
            Files.write(file.toPath(), new byte[200 * 1024]);
            pick = shadowOf(broken).getNextStartedActivityForResult();
            // A single pick arrives as the intent's data URI rather than as ClipData.
            shadowOf(broken).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            // Without waiting for the last script to change, awaitJs could still read the earlier
            // cancel answer under the same callback name.
            AppHost.await(() -> !cancelled.equals(host.lastJs()));
            // Code -1 is the answer for an image that can't be processed.
            assertEquals(-1, host.awaitJs("images").getInt("code"));
            assertTrue(broken.isFinishing());
        }
    }

    @Test
    public void cameraShootsIntoTheFileProviderAndAnswersThePhoto() throws Exception {
        try (AppHost host = AppHost.launch()) {
            // As on a device, the public folders lie inside mounted external storage.
            File storage = new File(host.activity.getCacheDir(), "storage");
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
            ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Activity media = openMedia(host, "camera", "");
            ShadowActivity.IntentForResult capture = shadowOf(media).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
            // The camera is told to write into a FileProvider URI under the app's authority.
            Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("com.jalralio.fileprovider", output.getAuthority());
            // The test plays the camera app. It writes a noisy 400-pixel image into that URI and
            // returns no data, as camera apps do when EXTRA_OUTPUT is given.
            writeImage(media.getContentResolver().openOutputStream(output), 400, true);
            shadowOf(media).receiveResult(capture.intent, Activity.RESULT_OK, null);

            // The single photo comes back compressed as jpg.
            JSONArray images = host.awaitJs("images").getJSONArray("data");
            assertEquals(1, images.length());
            assertEquals("jpg", images.getJSONObject(0).getString("imageType"));
            // The app announces the new photo with a media scanner broadcast, the first broadcast
            // the application sent.
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    shadowOf(media.getApplication()).getBroadcastIntents().get(0).getAction());
        }
    }

    @Test
    public void covertFileThreadNumbersFromOneSkippingEmptyAndMissing() throws Exception {
        // No AppHost is used here; the application's cache folder is enough for the files.
        File dir = org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();
        String a = image(dir, "a.png", 10, false).getPath();
        String b = image(dir, "b.png", 10, false).getPath();
        String missing = new File(dir, "missing.png").getPath();
        JSONArray[] result = new JSONArray[1];
        // Positions 0 to 3 hold a, an empty path, a missing file and b. run() is called instead of
        // start(), so the callback has already fired when it returns.
        new ConvertFileThread(json -> result[0] = json, new String[]{a, "", missing, b}).run();
        // Only the two real files produce entries.
        assertEquals(2, result[0].length());
        int ids = 0;
        for (int i = 0; i < 2; i++) {
            JSONObject image = result[0].getJSONObject(i);
            ids += image.getInt("imageIndex");
            assertEquals(image.getInt("imageIndex") == 1 ? a : b, image.getString("imagePath"));
        }
        // a is numbered 1 and b is numbered 3, so the indexes add up to 4. b is not numbered by
        // its position plus one, which would give 4.
        assertEquals(1 + 3, ids);
        new ConvertFileThread(json -> result[0] = json, new String[]{missing}).run();
        // result still held the first array, so null here shows the callback was called with null
        // when no usable file is left.
        assertNull(result[0]);
    }
}
