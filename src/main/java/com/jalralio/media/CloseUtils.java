package com.jalralio.media;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {
    /** Closes each stream that is there, ignoring failures. */
    public static void closeIO(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                    // nothing more to do with a stream that fails to close
                }
            }
        }
    }
}
