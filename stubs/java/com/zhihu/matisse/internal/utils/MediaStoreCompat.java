/*
 * Stand-in for Matisse's capture helper (com.zhihu.matisse): makes the photo file, shares it through
 * the FileProvider and hands it to the camera app.
 */
package com.zhihu.matisse.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;

public class MediaStoreCompat {
    private final Activity activity;
    private CaptureStrategy captureStrategy;
    private String currentPhotoPath;

    public MediaStoreCompat(Activity activity) {
        this.activity = activity;
    }

    public void setCaptureStrategy(CaptureStrategy strategy) {
        captureStrategy = strategy;
    }

    public void dispatchCaptureIntent(Context context, int requestCode) {
        File directory = captureStrategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (captureStrategy.directory != null) {
            directory = new File(directory, captureStrategy.directory);
        }
        directory.mkdirs();
        File photo = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
        currentPhotoPath = photo.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(context, captureStrategy.authority, photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Starts the camera without checking that some app can take the intent, so with none
        // installed this throws ActivityNotFoundException; Matisse first checks with
        // resolveActivity and does nothing when no app is found.
        activity.startActivityForResult(intent, requestCode);
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }
}
