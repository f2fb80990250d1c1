/*
 * Runs one image request from a remote component call: it reads the call id and params from the
 * launching intent, then either takes a photo with the camera or lets the user pick images with
 * Matisse. Chosen or captured images are compressed with Luban, Base64-encoded on a
 * ConvertFileThread, and sent back through JsBridgeResult under the key "images". Cancel, error
 * and success replies all use ccCallId, which initData sets first, and each reply is followed by
 * finish. An unknown action, a null pick list or an empty photo path finishes without any reply.
 */
package com.jalralio.media;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.billy.cc.core.component.CCUtil;
import com.billy.cc.core.component.remote.RemoteCC;
import com.jalralio.media.cc.JsBridgeResult;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.utils.MediaStoreCompat;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MediaCallbackActivity extends AppCompatActivity {

    private String mCallback;
    private String packageName;
    private String ccCallId;
    /**
     * These codes tell onActivityResult whether the result comes from the camera capture or from
     * the Matisse picker.
     */
    private static final int REQUEST_CODE_CAMERA = 0X18;
    private static final int REQUEST_CODE_CHOOSE = 0X17;

    /**
     * 存储相机拍摄的照片
     */
    private MediaStoreCompat mMediaStoreCompat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    public void initData() {
        Intent intent = getIntent();
        if (intent == null) this.finish();
        packageName = this.getPackageName();
        // The RemoteCC under "cc_extra_remote_cc" supplies both the call id used by every reply
        // and the JSON params that select the action.
        RemoteCC remoteCC = intent.getExtras().getParcelable("cc_extra_remote_cc");
        ccCallId = remoteCC.getCallId();
        JSONObject jsonObject = CCUtil.convertToJson(remoteCC.getParams());
        mCallback = jsonObject.optString("callback");
        String action = jsonObject.optString("action");
        switch (action) {
            case "camera":
                camera(jsonObject);
                break;
            case "photo":
                photo(jsonObject);
                break;
            default:
                // Any action other than "camera" or "photo", including a missing one read as "",
                // closes the activity without a reply.
                this.finish();
        }
    }

    private void camera(JSONObject jsonObject) {
        mMediaStoreCompat = new MediaStoreCompat(this);
        // The FileProvider authority is packageName + ".fileprovider", and the directory is the
        // last package segment plus "xview": "com.jalralio.demo" gives "demoxview". photo() builds
        // the same strategy.
        mMediaStoreCompat.setCaptureStrategy(new CaptureStrategy(true,
                packageName + ".fileprovider",
                packageName.substring(packageName.lastIndexOf(".") + 1, packageName.length()) +
                        "xview"));
        mMediaStoreCompat.dispatchCaptureIntent(this, REQUEST_CODE_CAMERA);
    }

    private void photo(JSONObject jsonObject) {
        // Without "maxSelectNum" in the params, only one image can be selected.
        int maxSelectNum = jsonObject.optInt("maxSelectNum", 1);
        Matisse.from(this)
                .choose(MimeType.ofImage(), true)
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, packageName + ".fileprovider",
                                packageName.substring(packageName.lastIndexOf(".") + 1, packageName.length()) + "xview"))
                .maxSelectable(maxSelectNum)
                .gridExpectedSize(this.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .autoHideToolbarOnSingleTap(true)
                .forResult(REQUEST_CODE_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick or capture answers cancel, then finishes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE:
                    callBackJsFromPhoto(data);
                    break;
                case REQUEST_CODE_CAMERA:
                    callBackJsFromCamera();
                    break;
                default:
                    // An OK result with an unknown request code finishes without sending any
                    // reply.
                    this.finish();
            }
        } else {
            try {
                JsBridgeResult.callbackJsBridgeCancel(ccCallId, "images");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back presses are consumed and never reach the superclass, so the activity closes
            // only through the finish calls in the result paths.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void callBackJsFromPhoto(Intent data) {
        // A null list finishes without a reply; a non-null list goes to compressImage.
        List<String> list = Matisse.obtainPathResult(data);
        if (list == null) {
            this.finish();
            return;
        }
        compressImage(list);
    }

    private void callBackJsFromCamera() {
        // The path is the one MediaStoreCompat recorded when camera() dispatched the capture
        // intent, so this relies on camera() having run.
        String photoPath = mMediaStoreCompat.getCurrentPhotoPath();
        if (TextUtils.isEmpty(photoPath)) {
            //拍摄的照片路径为空
            this.finish();
            return;
        } else {
            File file = new File(photoPath);
            //保存到相册
            insertImageToGallery(this, file);
            //回调
            callbackJsCamera(file);
        }
    }

    private void callbackJsCamera(File file) {
        // The camera photo passes through Luban twice: here, with files under 100 KB left as they
        // are and empty or .gif paths filtered out, and again in compressImage on the result.
        Luban.with(this)
                .load(file)
                .ignoreBy(100)
                .setTargetDir(getPath())
                .filter(path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")))
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        List<String> list = new ArrayList<>();
                        list.add(file.getAbsolutePath());
                        compressImage(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure answers an error, then finishes.
                        callBackJsError(e);
                    }
                }).launch();
    }

    private void compressImage(List<String> list) {
        // An empty list does nothing: no reply is sent and the activity is not finished.
        if (list.size() > 0) {
            // Compression runs on the io scheduler and results arrive on the main thread. Encoding
            // and the final callback then run on a ConvertFileThread.
            Flowable.just(list)
                    .observeOn(Schedulers.io())
                    .map(selectedList -> Luban.with(this)
                            .load(selectedList)
                            .get())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(@NonNull List<File> files) throws Exception {
                            String[] arr = new String[files.size()];
                            for (int i = 0; i < arr.length; i++) {
                                arr[i] = files.get(i).getAbsolutePath();
                            }
                            uploadImage(arr);
                        }

                        private void uploadImage(String[] arr) {
                            // The callback runs on the ConvertFileThread itself, not on the main
                            // thread.
                            new ConvertFileThread(jsonArray -> {
                                callBackJsByAndroid(jsonArray);
                            }, arr).start();
                        }
                    }, e -> callBackJsError(e));
        }
    }

    /**
     * Runs on the ConvertFileThread. finish is in finally so the activity closes even when building
     * the result throws. jsonArray may be null here.
     */
    final void callBackJsByAndroid(JSONArray jsonArray) {
        try {
            JsBridgeResult.callbackJsBridgeSuccess(ccCallId, "images", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            MediaCallbackActivity.this.finish();
        }
    }

    private void callBackJsError(Throwable e) {
        try {
            // String.valueOf turns a null message into the text "null", so the error reply always
            // carries a string.
            JsBridgeResult.callbackJsBridgeError(ccCallId, "images", String.valueOf(e.getMessage()));
        } catch (JSONException ex) {
            ex.printStackTrace();
        } finally {
            MediaCallbackActivity.this.finish();
        }
    }

    private String getPath() {
        return "";
    }

    /**
     * 保存图片到系统相册
     */
    public static String insertImageToGallery(Context context, File imageFile) {
        String url = "";
        try {
            url = MediaStore.Images.Media.insertImage(context.getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), null);
            Log.d("FileUtils", url);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imageFile.getAbsolutePath())));
        return url;
    }

}
