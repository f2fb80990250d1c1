package com.jalralio.webxview.x5web;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The settings of pages that the user may zoom, with pinch and no zoom buttons.
 */
public class H5ZoomSettings extends CustomX5Setting {
    @Override
    public void toSetting(WebView webView) {
        super.toSetting(webView);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
