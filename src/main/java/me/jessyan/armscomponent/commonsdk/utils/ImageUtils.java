package me.jessyan.armscomponent.commonsdk.utils;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ImageUtils {
    /** The file's bytes as Base64 text on one line, or null when it can't be read. */
    public static String fileBase64String(File file) {
        try {
            return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
