/*
 * Base64-encodes a set of local files in parallel and hands the result to a callback as a JSON
 * array. run() calls convertFile, which starts one EncodeFileRunnable per non-empty path on a
 * thread pool, waits on a CountDownLatch until all have finished, and returns their shared queue.
 * fileParcelsToJson then turns each queued FileParcel into a JSON object with a data-URI prefix.
 * The callback is invoked on this thread; it receives null when no paths are given.
 */
package com.jalralio.media;

import android.text.TextUtils;
import android.util.Base64;

import com.jalralio.x5web.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertFileThread extends Thread {
    private JsChannelCallback mJsChannelCallback;
    private String[] paths;

    public ConvertFileThread(JsChannelCallback jsChannelCallback, String[] paths) {
        this.mJsChannelCallback = jsChannelCallback;
        this.paths = paths;
    }

    /**
     * Reads one file fully into memory in 1 KB chunks and offers its NO_WRAP Base64 text to the
     * shared queue; a missing file or a read error adds no parcel.
     */
    private  static class EncodeFileRunnable implements Runnable{
        private String filePath;
        private Queue<FileParcel> mQueue;
        private CountDownLatch mCountDownLatch;
        private int id;
        public EncodeFileRunnable(String filePath, Queue<FileParcel> queue, CountDownLatch countDownLatch, int id) {
            this.filePath = filePath;
            this.mQueue = queue;
            this.mCountDownLatch = countDownLatch;
            this.id = id;
        }
        @Override
        public void run() {
            FileInputStream fis = null;
            ByteArrayOutputStream bos = null;
            try {
                File file = new File(filePath);
                if(file.exists()) {
                    fis = new FileInputStream(file);
                    bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    FileParcel imageParcel = new FileParcel(this.id, file.getAbsolutePath(),
                            Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
                    // The queue is filled in completion order, not submission order, so id is the
                    // only record of the file's position.
                    mQueue.offer(imageParcel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CloseUtils.closeIO(fis);
                CloseUtils.closeIO(bos);
               // Counting down in finally lets the waiting thread resume even when this file is
               // missing or its read throws.
               mCountDownLatch.countDown();
            }
        }
    }

    @Override
    public void run() {
        try {
            // convertFile blocks until every submitted file is done; exceptions from it or from
            // JSON building skip the callback entirely.
            JSONArray jsonArray = fileParcelsToJson(convertFile(paths));
            if(mJsChannelCallback != null) {
                mJsChannelCallback.call(jsonArray);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONArray fileParcelsToJson(Collection<FileParcel> filePaths) throws JSONException {
        // A null or empty collection, for example when every file was missing, yields null instead
        // of an empty array.
        if(filePaths == null || filePaths.size() == 0) {
            return null;
        }
        Iterator<FileParcel> iterator = filePaths.iterator();
        JSONArray jsonArray = new JSONArray();
        while (iterator.hasNext()) {
            FileParcel imageParcel = iterator.next();
            // The type is the text after the last dot: "/sdcard/a.jpg" gives "jpg"; a path with no
            // dot makes lastIndexOf return -1, so the whole path is used.
            String type = imageParcel.getContentPath().substring(imageParcel.getContentPath().lastIndexOf(".") + 1,imageParcel.getContentPath().length());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imageIndex", imageParcel.getId());
            jsonObject.put("imagePath", imageParcel.getContentPath());
            jsonObject.put("imageType", type);
            // For "jpg" this builds "data:image/jpg;base64,", which the receiver can prepend to
            // imageBase64.
            jsonObject.put("imagePrefix","data:image/" + type +";base64,");
            jsonObject.put("imageBase64", imageParcel.getFileBase64());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    private Queue<FileParcel> convertFile(String[] paths) throws Exception{
        if(paths == null || paths.length == 0) {
            return null;
        }
        int CPU_SIZE =Runtime.getRuntime().availableProcessors();
        // Pool size is the path count, capped at CPU count plus one: with 8 cores, 3 paths give 3
        // threads and 20 paths give 9.
        ExecutorService executorService = Executors.newFixedThreadPool(paths.length > CPU_SIZE?  CPU_SIZE + 1 : paths.length);
        Queue<FileParcel> mQueue = new LinkedBlockingQueue<FileParcel>();
        // The latch counts every path, and empty ones are counted down right away, so await
        // returns once every submitted task has finished.
        final CountDownLatch countDownLatch = new CountDownLatch(paths.length);
        // Ids start at 1 and grow only for submitted paths, so {"a", "", "b"} gives ids 1 and 2.
        int fileCount =1;
        for(String filePath : paths) {
            if(TextUtils.isEmpty(filePath)) {
                countDownLatch.countDown();
                continue;
            }
            executorService.execute(new EncodeFileRunnable(filePath, mQueue, countDownLatch, fileCount));
            fileCount++;
        }
        countDownLatch.await();
        if (!executorService.isShutdown()) {
            // All tasks have already finished here, so shutdownNow only releases the idle pool
            // threads.
            executorService.shutdownNow();
        }
        LogUtils.i("Info", "isShutDown:" + executorService.isShutdown());
        return mQueue;
    }

    public interface JsChannelCallback {
        void call(JSONArray jsonArray);
    }

}
