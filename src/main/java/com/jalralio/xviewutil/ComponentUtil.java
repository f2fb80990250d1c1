/*
 * Dispatches named actions from a CC call to device and app helpers, and answers through
 * JsBridgeResult. onCall splits the action name into a method name and a callback id, reads
 * arguments from the call's parameter map, and routes each name to a private helper. Version,
 * cache and image actions reply with a success or error envelope sent on the call's id. Wi-Fi, app
 * and intent actions cancel the call first and then act without replying here. Image conversion
 * works both ways: a file path is compressed and encoded as Base64 in the background, and Base64
 * data is decoded into a new file.
 */
package com.jalralio.xviewutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.IComponent;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.jalralio.xviewutil.utils.wifi.WifiManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import me.jessyan.armscomponent.commonsdk.utils.ImageUtils;
import me.jessyan.art.utils.ArtUtils;

import org.json.JSONException;

import timber.log.Timber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ComponentUtil implements IComponent {
    private static final String TAG = "ComponentUtil";

    @Override
    public boolean onCall(CC cc) {

        Timber.tag(TAG).d(cc.toString());

        // 动作名格式: 方法名:回调ID
        String[] method = cc.getActionName().split(":");
        // The action name must contain a colon. For example, "toBase64:cb7" gives method
        // "toBase64" and callback id "cb7".
        String methodName = method[0];
        String callbackId = method[1];
        // Handlers read their arguments from this map by fixed keys (imagePath, imageData, tel,
        // sms, mail). Those that call toString on a value need the key to be present.
        Map<String, Object> map = cc.getParams();
        Context context = cc.getContext();


        try {
            // A method name that matches no case does nothing here and still returns true.
            switch (methodName) {
                case "toBase64":
                    imagePathToBase64(cc, callbackId, map.get("imagePath").toString());
                    break;

                case "toImagePath":
                    base64toImagePath(cc, callbackId, map.get("imageData").toString());
                    break;

                case "getCacheSize":
                    getCacheSize(cc, callbackId);
                    break;

                case "clearCache":
                    cleanCache(cc, callbackId);
                    break;
                case "getVersionName":
                    getVersionName(cc, callbackId);
                    break;
                case "getVersionCode":
                    getVersionCode(cc, callbackId);
                    break;

                case "getWifiStatus":
                    // Cancelling first ends this CC call at once. So this branch and the Wi-Fi,
                    // app and intent branches below send nothing through JsBridgeResult on this
                    // call id; they only pass callbackId or the map onward.
                    cancelCC(cc.getCallId());
                    WifiManage.getInstance(context).getWifiStatus(callbackId);
                    break;

                case "openWifi":
                    cancelCC(cc.getCallId());
                    WifiManage.getInstance(context).openWifi(callbackId);
                    break;

                case "getWifiList":
                    cancelCC(cc.getCallId());
                    WifiManage.getInstance(context).scanWifi(callbackId);
                    break;

                case "connectWifi":
                    cancelCC(cc.getCallId());
                    WifiManage.getInstance(context).connectWifi(map);
                    break;

                case "disconnectWifi":
                    cancelCC(cc.getCallId());
                    WifiManage.getInstance(context).disconnectWifi(map);
                    break;

                case "stopReceiver":
                    cancelCC(cc.getCallId());
                    WifiManage.getInstance(context).stopReceiver();
                    break;

                case "exitApp":
                    cancelCC(cc.getCallId());
                    ArtUtils.exitApp();
                    break;

                case "hideApp":
                    cancelCC(cc.getCallId());
                    hideApp(context);
                    break;
                case "callPhone":
                    cancelCC(cc.getCallId());
                    callTel(context, map);
                    break;
                case "sendMessage":
                    cancelCC(cc.getCallId());
                    sendSms(context, map);
                    break;
                case "sendEmail":
                    cancelCC(cc.getCallId());
                    sendEmail(context, map);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returning true tells CC that the result is sent later through CC.sendCCResult. The image
        // compression relies on this, because it answers after onCall has returned.
        return true;
    }

    /**
     * 打电话
     *
     * @param context
     * @param map
     */
    private void callTel(Context context, Map<String, Object> map) {
        // The number is used as it is, for example "tel:12345". ACTION_VIEW opens the dialer with
        // the number filled in rather than placing the call. An empty number does nothing.
        String phone = map.get("tel").toString();
        if (!TextUtils.isEmpty(phone)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            context.startActivity(intent);
        }
    }

    /**
     * 发短信
     *
     * @param context
     * @param map
     */
    private void sendSms(Context context, Map<String, Object> map) {
        // The "sms" value is the recipient. "sms:" with ACTION_VIEW opens a messaging app
        // addressed to it, and an empty value does nothing.
        String sms = map.get("sms").toString();
        if (!TextUtils.isEmpty(sms)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("sms:" + sms);
            intent.setData(data);
            context.startActivity(intent);
        }
    }

    /**
     * 发邮件
     *
     * @param context
     * @param map
     */
    private void sendEmail(Context context, Map<String, Object> map) {
        // "mailto:" with ACTION_VIEW opens a mail app with the address filled in, and an empty
        // address does nothing.
        String email = map.get("mail").toString();
        if (!TextUtils.isEmpty(email)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("mailto:" + email);
            intent.setData(data);
            context.startActivity(intent);
        }
    }

    /**
     * 取消CC
     *
     * @param callId
     */
    private void cancelCC(String callId) {
        CC.cancel(callId);
    }

    /**
     * 隐藏APP(移到后台)
     *
     * @param context
     */
    private void hideApp(Context context) {
        // Only an Activity context can be moved to the back; any other context is ignored.
        // moveTaskToBack(true) sends the whole task to the background, even when this activity is
        // not the task's root.
        if (context instanceof Activity) {
            ((Activity) context).moveTaskToBack(true);
        }
    }

    /**
     * 获取APP版本号
     *
     * @param cc
     * @param callbackId
     */
    private void getVersionCode(CC cc, String callbackId) throws JSONException {
        String version = String.valueOf(AppUtils.getAppVersionCode());
        // The CC call id is the result target, and callbackId lands in the envelope's message
        // field, following the parameter order of callbackJsBridgeSuccess.
        JsBridgeResult.callbackJsBridgeSuccess(cc.getCallId(), callbackId, version);
    }

    /**
     * 获取APP版本名
     *
     * @param cc
     * @param callbackId
     */
    private void getVersionName(CC cc, String callbackId) throws JSONException {
        String version = AppUtils.getAppVersionName();
        JsBridgeResult.callbackJsBridgeSuccess(cc.getCallId(), callbackId, version);
    }


    /**
     * 获取APP缓存大小
     *
     * @param cc
     * @param callbackId
     */
    private void getCacheSize(CC cc, String callbackId) throws JSONException {
        // The byte size of the library's default disk cache is sent as a decimal string.
        String size = String.valueOf(CacheDiskUtils.getInstance().getCacheSize());
        JsBridgeResult.callbackJsBridgeSuccess(cc.getCallId(), callbackId, size);
    }

    /**
     * 清空APP缓存数据
     *
     * @param cc
     * @param callbackId
     */
    private void cleanCache(CC cc, String callbackId) throws JSONException {
        // clear() returns a boolean, so the reply data is "true" or "false".
        String cleared = String.valueOf(CacheDiskUtils.getInstance().clear());
        JsBridgeResult.callbackJsBridgeSuccess(cc.getCallId(), callbackId, cleared);
    }

    /**
     * 图片转为Base64数据
     *
     * @param cc
     * @param callbackId
     * @param imagePath
     */
    private void imagePathToBase64(final CC cc, final String callbackId, String imagePath) {

        // launch runs compression in the background and answers through the listener, so this
        // method returns before any result is sent. ignoreBy(100) leaves files under 100 KB
        // uncompressed, and setFocusAlpha keeps transparency. The filter passes GIFs and empty
        // paths through without compressing them.
        Luban.with(cc.getContext())
                .load(imagePath)
                .ignoreBy(100)
                .setFocusAlpha(true)
                .filter(path -> !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif"))
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        try {
                            // The file is either the compressed copy or the original that was
                            // passed through, and it is encoded whole.
                            String imageBase64Str = ImageUtils.fileBase64String(file);
                            JsBridgeResult.callbackJsBridgeSuccess(cc.getCallId(), callbackId, imageBase64Str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // String.valueOf turns a null exception message into "null", so the
                            // error text is never null.
                            JsBridgeResult.callbackJsBridgeError(cc.getCallId(), callbackId, String.valueOf(e.getMessage()));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                    }
                }).launch();

    }

    /**
     * Base64转为图片路径
     *
     * @param cc
     * @param callbackId
     * @param imageData
     */
    private void base64toImagePath(CC cc, String callbackId, String imageData) throws JSONException {
        // A "data:image/png;base64," prefix is dropped; the file takes the image's own type.
        byte[] bytes = Base64.decode(imageData.substring(imageData.indexOf(',') + 1), Base64.DEFAULT);
        // Decoding only the bounds reads the image header without allocating pixels, which is
        // enough to learn the MIME type.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // "image/png" yields extension "png". Data that BitmapFactory cannot recognise leaves
        // outMimeType null, and the extension falls back to "jpg".
        String type = options.outMimeType == null ? "jpg" : options.outMimeType.substring("image/".length());
        // The file goes to the app's internal files directory and is named by the current
        // milliseconds, for example image_<millis>.png.
        File file = new File(cc.getContext().getFilesDir(), "image_" + System.currentTimeMillis() + "." + type);
        // Try-with-resources closes the stream. On a write failure the error is sent and the
        // return skips the success reply.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            JsBridgeResult.callbackJsBridgeError(cc.getCallId(), callbackId, e.getMessage());
            return;
        }
        // On success the reply data is the file's absolute path.
        JsBridgeResult.callbackJsBridgeSuccess(cc.getCallId(), callbackId, file.getAbsolutePath());
    }

    @Override
    public String getName() {
        // CC routes calls to this component by this name.
        return TAG;
    }
}
