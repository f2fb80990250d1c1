/*
 * Stand-in for the Matisse image picker (com.zhihu.matisse), written from this app's callers: the
 * pick is handed to the system's image picker (the host), and the picked images come back as file
 * paths.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private static Context sContext;
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
        sContext = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(activity);
    }

    /** The picked images as file paths; a content uri is copied to a file in the cache. */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data == null ? null : data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static String copyToCache(Uri uri) {
        String type = sContext.getContentResolver().getType(uri);
        File file = new File(sContext.getCacheDir(), "picked_" + System.nanoTime() + "."
                + (type == null ? "jpg" : type.substring(type.indexOf('/') + 1)));
        try (InputStream in = sContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
