/*
 * Tests ComponentUtil actions through the page bridge with native graphics, so image encoding and
 * decoding really run. Each call goes in through callNative, and the answer is read back from the
 * named callback. The image tests build a noisy PNG big enough to force compression.
 */
package com.jalralio.xviewutil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.jalralio.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import static com.jalralio.AppHost.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {

    /**
     * Builds a one-field JSON object as the call's data string, so values are escaped properly.
     */
    private static String data(String key, String value) throws Exception {
        return new JSONObject().put(key, value).toString();
    }

    /**
     * Sends one ComponentUtil action and returns the JSON answer given to callback.
     */
    private static JSONObject call(AppHost host, String action, String callback, String data) throws Exception {
        host.callNative("ComponentUtil", action, callback, data);
        return host.awaitJs(callback);
    }

    /** A PNG of noise, far over 100 KB. */
    private static File noisePng(File dir) throws Exception {
        // Seed 7 keeps the noise, and so the sizes, the same on every run.
        Random random = new Random(7);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                // Random RGB at full alpha; noise barely compresses, which keeps the PNG large.
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        // Opaque, so the PNG has no alpha channel.
        bitmap.setHasAlpha(false);
        File file = new File(dir, "noise.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void versionNameAndCodeComeFromTheManifest() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            assertEquals("1.0.0", call(host, "getVersionName", "name", "").getString("data"));
            assertEquals("1", call(host, "getVersionCode", "code", "").getString("data"));
        }
    }

    @Test
    public void toBase64CompressesLargeImagesButNotGifs() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            File png = noisePng(host.activity.getCacheDir());
            // The rest of the test only holds if the PNG is over 100 KB.
            assertTrue(png.length() > 100 * 1024);
            byte[] jpeg = Base64.decode(call(host, "toBase64", "big", data("imagePath", png.getPath())).getString("data"), 0);
            // 0xFF 0xD8 opens a JPEG, so the large PNG was re-encoded as JPEG, and the result is
            // smaller.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
            assertTrue(jpeg.length < png.length());

            File gif = new File(host.activity.getCacheDir(), "noise.gif");
            // The same bytes under a .gif name come back unchanged, so GIFs are recognized by
            // their extension and skip compression.
            Files.copy(png.toPath(), gif.toPath());
            byte[] same = Base64.decode(call(host, "toBase64", "gif", data("imagePath", gif.getPath())).getString("data"), 0);
            assertArrayEquals(Files.readAllBytes(gif.toPath()), same);

            File broken = new File(host.activity.getCacheDir(), "broken.jpg");
            // 200 KB of zero bytes isn't an image, so toBase64 answers code -1.
            Files.write(broken.toPath(), new byte[200 * 1024]);
            assertEquals(-1, call(host, "toBase64", "broken", data("imagePath", broken.getPath())).getInt("code"));
        }
    }

    @Test
    public void toImagePathWritesTheDecodedImage() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            byte[] png = Files.readAllBytes(noisePng(host.activity.getCacheDir()).toPath());
            // The data-URL header is added as a page would send it; NO_WRAP keeps the Base64 on
            // one line.
            String base64 = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP);
            String path = call(host, "toImagePath", "cb", data("imageData", base64)).getString("data");
            // The file takes png from the header and holds exactly the decoded bytes.
            assertTrue(path.endsWith(".png"));
            assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));
        }
    }

    @Test
    public void cacheSizeIsAnsweredAndClearCacheEmptiesIt() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            // Puts one entry in the disk cache so its size is above zero.
            CacheDiskUtils.getInstance().put("key", "some cached text");
            assertTrue(Long.parseLong(call(host, "getCacheSize", "size", "").getString("data")) > 0);
            // clearCache answers the string true, and the size reads 0 afterwards.
            assertEquals("true", call(host, "clearCache", "cleared", "").getString("data"));
            assertEquals("0", call(host, "getCacheSize", "size2", "").getString("data"));
        }
    }

    @Test
    public void hideAppMovesTaskBackAndExitAppFinishes() throws Exception {
        try (AppHost host = AppHost.launch()) {
            // These actions are checked by their effect on the activity, not by an answer, and
            // they run without a page finish.
            host.callNative("ComponentUtil", "hideApp", "cb", "");
            idle();
            // hideApp moves the task to the back without finishing the activity.
            assertTrue(shadowOf(host.activity).isTaskMovedToBack());
            host.callNative("ComponentUtil", "exitApp", "cb", "");
            idle();
            assertTrue(host.activity.isFinishing());
        }
    }

    @Test
    public void phoneSmsAndMailOpenTheirScreensUnlessEmpty() throws Exception {
        try (AppHost host = AppHost.launch()) {
            // Each row holds the action, the data key and the expected URI; the value sent is the
            // part of the URI after the colon.
            String[][] cases = {{"callPhone", "tel", "tel:10086"}, {"sendMessage", "sms", "sms:10086"},
                    {"sendEmail", "mail", "mailto:a@b.c"}};
            for (String[] c : cases) {
                host.callNative("ComponentUtil", c[0], "cb", data(c[1], c[2].substring(c[2].indexOf(':') + 1)));
                idle();
                Intent intent = shadowOf(host.activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                // Each action opens an ACTION_VIEW screen for its tel:, sms: or mailto: URI.
                assertEquals(c[2], intent.getDataString());
                // An empty value opens nothing.
                host.callNative("ComponentUtil", c[0], "cb", data(c[1], ""));
                idle();
                assertNull(shadowOf(host.activity).getNextStartedActivity());
            }
        }
    }
}
