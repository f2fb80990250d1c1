/*
 * Turns single options of the QbSdk web engine on or off by passing a one-key settings map to
 * QbSdk.initTbsSettings, one option per static method.
 */
package com.jalralio;

import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Map;

public class X5WebStart {
    public static final String TAG = "X5WebStart";

    // 开启 X5 内核的 speedy classloader
    public static void initX5Speedy(  ) {
        Map<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);
    }

    // 关闭 dexloader 独立进程服务
    public static void closeX5Service() {
        Map<String, Object> map = new HashMap<>();
        map.put("use_dexloader_service", false);
        QbSdk.initTbsSettings(map);
    }
}
