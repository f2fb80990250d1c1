/*
 * Shows one web page, read from the fragment arguments, inside an AgentWebX5 container with a
 * title bar and back button. The title starts as the TITLE_KEY argument and is replaced by the
 * page title, shortened to 10 characters. Pages that ask for HTTP authentication open a dialog
 * that collects a username and password. The fragment's pause, resume and destroy events are
 * passed on to the web container. Back presses step through web history before leaving the
 * fragment.
 */
package com.jalralio.webxview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.hss01248.dialog.StyledDialog;
import com.hss01248.dialog.interfaces.MyDialogListener;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalralio.webxview.x5web.H5ZoomSettings;
import com.jalralio.webxview.x5web.MainCommonIndicator;
import com.jalralio.x5web.AgentWebX5;
import com.jalralio.x5web.ChromeClientCallbackManager;

import me.jessyan.armscomponent.commonres.xview.XViewSupportFragment;
import me.jessyan.art.utils.LogUtils;

public class ConfigNetworkFragment extends XViewSupportFragment<XViewPresenter> {

    /**
     * Argument key for the initial title bar text.
     */
    public static final String TITLE_KEY = "title_key";
    /**
     * Argument key for the page to load; the start-URL check in onPageStarted compares against it.
     */
    public static final String URL_KEY = "url_key";
    private AgentWebX5 webX5;
    private LinearLayout webParent;
    private LinearLayout llBack;
    private TextView tvTitle;

    /**
     * The bundle should carry TITLE_KEY and URL_KEY. Without URL_KEY, getUrl yields "".
     */
    public static ConfigNetworkFragment newInstance(Bundle bundle) {
        ConfigNetworkFragment indexFragment = new ConfigNetworkFragment();
        indexFragment.setArguments(bundle);
        return indexFragment;
    }

    @Override
    public View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webxview_fragment_agentweb, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWebView(view);
    }

    private void initWebView(View view) {
        webParent = view.findViewById(R.id.webParent);
        // Layout params of -1, -1 are MATCH_PARENT in both directions, so the web view fills
        // webParent.
        webX5 = AgentWebX5.with(_mActivity)
                .setAgentWebParent(webParent, new LinearLayout.LayoutParams(-1, -1))
                .customProgress(new MainCommonIndicator(_mActivity))
                .setWebSettings(new H5ZoomSettings())
                .setReceivedTitleCallback(mCallback)
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setSecutityType(AgentWebX5.SecurityType.strict)
                .createAgentWeb()
                .ready().go(getUrl());
        initView(view);
    }

    private void initView(View view) {
        llBack = view.findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        tvTitle = view.findViewById(R.id.tvTitle);
        // getArguments() must not be null here; fragments built with newInstance always have it
        // set.
        tvTitle.setText(getArguments().getString(TITLE_KEY));
    }

    private String getUrl() {
        String websiteUrl = getArguments().getString(URL_KEY);
        // Turns a missing URL into "", so url.equals(getUrl()) in onPageStarted always has a
        // non-null argument.
        return TextUtils.isEmpty(websiteUrl) ? "" : websiteUrl;
    }


    /**
     * MVP的P层（连接器）
     */
    @Nullable
    @Override
    public XViewPresenter obtainPresenter() {
        return new XViewPresenter(_mActivity);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void setData(@Nullable Object data) {

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Status bar icons are set dark, and the keyboard option of ImmersionBar is turned on,
        // each time the fragment becomes visible.
        if (isImmersionBarEnabled())
            ImmersionBar.with(_mActivity)
                    .statusBarDarkFont(true, 0.1f)
                    .keyboardEnable(true).init();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != webX5) {

            // The null check covers lifecycle calls that arrive before onViewCreated has built the
            // container.
            webX5.getWebLifeCycle().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != webX5) {

            webX5.getWebLifeCycle().onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != webX5) {
            // Destroys the web container together with the view. The next onViewCreated makes a
            // new one.
            webX5.getWebLifeCycle().onDestroy();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        if (null != webX5) {
            // Returning true consumes the press after one web history step back. With no history,
            // or no container, the default back handling runs.
            if (webX5.getWebCreator().get().canGoBack()) {
                webX5.getWebCreator().get().goBack();
                return true;
            } else {
                return super.onBackPressedSupport();
            }
        } else {
            return super.onBackPressedSupport();
        }

    }

    protected WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtils.debugInfo("shouldOverrideUrlLoading:" + url);
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // The start page hides the navigator and any other page shows it. The flag goes to
            // pageNavigator.
            if (url.equals(getUrl())) {
                pageNavigator(View.GONE);
            } else {
                pageNavigator(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            LogUtils.debugInfo("onPageFinished:" + s);
        }

        // 弹出输入框获取用户名和密码完成HTTP认证
        @Override
        public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
            // The first button only logs; the entered username and password reach the handler
            // through onGetInput. The second button cancels the auth request.
            StyledDialog.buildNormalInput("配网",
                    "请输入用户名", "请输入密码"
                    , "", "", new MyDialogListener() {

                        @Override
                        public void onFirst() {
                            LogUtils.debugInfo("onFirst!");
                        }

                        @Override
                        public void onSecond() {
                            LogUtils.debugInfo("onSecond!");
                            httpAuthHandler.cancel();
                        }

                        @Override
                        public void onGetInput(CharSequence input1, CharSequence input2) {
                            super.onGetInput(input1, input2);
                            LogUtils.debugInfo("input1:" + input1);
                            httpAuthHandler.proceed(input1.toString(), input2.toString());
                        }
                    }).setCancelable(true, false).setBtnText("确定", "取消").show();
        }
    };
    protected WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
        }
    };

    /**
     * Does nothing here. Subclasses can override it to respond to View.GONE or View.VISIBLE from
     * onPageStarted.
     */
    protected void pageNavigator(int tag) {

    }


    private ChromeClientCallbackManager.ReceivedTitleCallback mCallback = (view, title) -> {

        LogUtils.debugInfo("onPageFinished:" + title);
        if (null != tvTitle && !TextUtils.isEmpty(title)) {
            // Example: "Router Admin Settings Page" (26 characters) becomes "Router Adm...";
            // titles of 10 characters or fewer are shown whole.
            String s = title.length() > 10 ? title.substring(0, 10) + "..." : title;
            tvTitle.setText(s);
        }
    };

}
