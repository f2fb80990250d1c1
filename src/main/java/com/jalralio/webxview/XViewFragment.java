/*
 * Hosts an X5 web view through AgentWebX5, loads a URL from resources, and shows a splash fragment
 * on a fresh start. initData starts the splash when there is no saved state, and onViewCreated
 * builds the web view and exposes a JsBridge to the page. The first finished page load tells the
 * splash to close, sets isLoadWebFinish and calls the page's initSuccess function with the status
 * bar height. Event bus subscribers then open fragments or settings, or call page functions, and
 * every Android-to-page call is dropped until that flag is true. The Back key and the web view's
 * pause, resume and destroy follow the fragment.
 */
package com.jalralio.webxview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.billy.cc.core.component.CCResult;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalralio.webxview.x5web.CustomX5Setting;
import com.jalralio.webxview.x5web.MainCommonIndicator;
import com.jalralio.x5web.AgentWebX5;
import com.jalralio.x5web.ChromeClientCallbackManager;

import me.jessyan.armscomponent.commonres.xview.XViewSupportFragment;
import me.jessyan.art.mvp.Message;
import me.jessyan.art.utils.DeviceUtils;
import me.jessyan.art.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class XViewFragment extends XViewSupportFragment<XViewPresenter>  {





    /**
     * Set to true by pageFinished on the first finished load and not reset in this class; both
     * callBackJsByAndroid overloads check it, so no page function is called before the page has
     * loaded once.
     */
    public boolean isLoadWebFinish = false;


    /**
     * Null until initWebView runs; each use checks it for null first.
     */
    private AgentWebX5 webX5;
    private FrameLayout webParent;

    /**
     * Created lazily and kept, so pageFinished can message the same splash instance that
     * showSplash started.
     */
    private SplashFragment mSplashFragment;


    /**
     * Callback name from the most recent checkLocation event; each event overwrites it, and it is
     * empty when the event has no callback.
     */
    private String mJsCallback = "";

    public static XViewFragment newInstance() {
        Bundle args = new Bundle();
        XViewFragment fragment = new XViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webxview_fragment_xview, container, false);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

        // The splash starts only on a fresh start; after recreation with saved state it is not
        // started again.
        if (savedInstanceState == null) {
            showSplash();
        }
    }

    private void showSplash() {
        if (mSplashFragment == null) {
            mSplashFragment = SplashFragment.newInstance();

        }
        start(mSplashFragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWebView(view);
    }

    //protected notstrict, strict
    private void initWebView(View view) {
        webParent = view.findViewById(R.id.webParent);
        String url = getUrl();
        // The page fills webParent (-1 is MATCH_PARENT for both sides), uses a custom progress
        // indicator and settings, routes the title and client callbacks to the fields below, and
        // then loads the resource URL.
        webX5 = AgentWebX5.with(_mActivity)
                .setAgentWebParent(webParent, new FrameLayout.LayoutParams(-1, -1))
                .customProgress(new MainCommonIndicator(_mActivity))
                .setWebSettings(new CustomX5Setting())
                .setReceivedTitleCallback(mCallback)// 监听网页标题
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setSecutityType(AgentWebX5.SecurityType.strict)
                .createAgentWeb()
                .ready()
                .go(url);
        if (webX5 != null) {
            // Page JavaScript reaches the JsBridge under the name "xview"; it is registered after
            // go(url) has been called.
            webX5.getJsInterfaceHolder().addJavaObject("xview", new JsBridge(webX5));
            LogUtils.debugInfo("X5NetStart:"+webX5.getWebCreator().get().getX5WebViewExtension());
        }
    }

    private String getUrl() {
        // The same resource URL is the load target, the home-page test in onPageStarted and the
        // host check for HTTP auth.
        return getResources().getString(R.string.webxview_www_url);
    }

    @Nullable
    @Override
    public XViewPresenter obtainPresenter() {
        return new XViewPresenter(_mActivity);
    }



    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (isImmersionBarEnabled()) {
            //状态栏字体是深色，不写默认为亮色
            ImmersionBar.with(_mActivity).statusBarDarkFont(true, 0.1f).keyboardEnable(true).init();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webX5 != null) {
            // Pause, resume and destroy are forwarded so the web view follows the fragment;
            // destroy is tied to the view, matching initWebView, which runs for each new view.
            webX5.getWebLifeCycle().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webX5 != null) {
            webX5.getWebLifeCycle().onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webX5 != null) {
            webX5.getWebLifeCycle().onDestroy();
        }
    }

    /**
     * 按Back键控制网页返回操作
     */
    @Override
    public boolean onBackPressedSupport() {
        // Once the web view exists, Back is consumed here and passed to the page's onBack
        // function, so the page handles its own navigation. Before the first load finishes,
        // callBackJsByAndroid drops the call, so Back does nothing.
        if (webX5 != null) {
            callBackJsByAndroid("onBack", null);
            return true;
        }else {

            return super.onBackPressedSupport();
        }
    }

    /**
     * Only onPageStarted, onPageFinished and onReceivedHttpAuthRequest add behaviour; the other
     * overrides only log or call super.
     */
    protected WebViewClient mWebViewClient = new WebViewClient() {

        /**
         * 通知主机应用程序在Web资源加载过程中发生的错误。
         * 从API级别的android.os.build.version_codes＃m，
         * 回调仅对主要内容请求（例如HTML）被调用。
         *
         * @param view    正在接收此错误的WebView。
         * @param request 请求加载内容的原始请求。
         * @param error   发生的错误。
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        /**
         * 给应用程序一个处理URL的机会。
         * API级别N及以上，此回调对于所有子帧加载和主要内容是为了导航而被调用。
         * 返回true到取消加载URL，这将取消加载URL的WebView; 否则返回false，
         *
         * @param view    正在处理URL的WebView。
         * @param url     要处理的URL。
         * @return 返回true以取消WebView的此URL，或在手动处理URL时返回false。
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.debugInfo("shouldOverrideUrlLoading:" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * 通知应用程序页面已开始加载。
         * 此回调表示已触发的第一个加载名目。
         *
         * @param view    此WebView开始加载页面。
         * @param url     正在加载的页面的url。
         * @param favicon 此页面的收藏图标，如果该页面没有，则为空
         *                相应的图标或该图标尚未下载。
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // An exact string match against the home URL: it gives View.GONE, and any other URL,
            // including one that differs only by a query or a trailing slash, gives View.VISIBLE.
            if (url.equals(getUrl())) {
                pageNavigator(View.GONE);
            } else {
                pageNavigator(View.VISIBLE);
            }
        }

        /**
         * 通知应用程序页面已完成加载。
         * 此回调表示表示已触发的最后一个加载名目。
         *
         * @param view 此WebView完成加载页面。
         * @param url  已加载的页面的url。
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.debugInfo("onPageFinished:" + url);
            // Called for every finished page, but pageFinished acts only the first time.
            pageFinished(url);
        }

        /**
         * 使用提供的选项处理HTTP身份验证请求。
         *
         * @param view        发出请求的WebView。
         * @param handler     此请求的HttpAuthHandler。
         * @param host        请求身份验证的主机。
         * @param realm       请求身份验证的域。
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // The built-in login goes only to the home page's own host; any other host is refused.
            if (TextUtils.equals(host, Uri.parse(getUrl()).getHost())) {
                // The request proceeds with fixed credentials from the code; cancel below stops
                // authentication for every other host.
                handler.proceed("admin","admin");
            } else {
                handler.cancel();
            }
        }
    };


    /**
     * Receives View.GONE for the home URL and View.VISIBLE for the rest; it does nothing in this
     * class and is protected, so a subclass can override it.
     */
    protected void pageNavigator(int tag) {

    }

    protected WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }
    };

    /**
     * Only logs the title, under the label "onPageFinished".
     */
    private ChromeClientCallbackManager.ReceivedTitleCallback mCallback = (view, title) -> {
        LogUtils.debugInfo("onPageFinished:" + title);

    };

    @Override
    public void setData(@Nullable Object data) {

    }

    /**
     * 页面加载完成
     */
    private void pageFinished(String url) {
        // A one-time step: setting the flag below stops later loads, such as in-page navigations,
        // from messaging the splash or resending initSuccess.
        if (!isLoadWebFinish) {
            if (mSplashFragment != null) {
                Message message = new Message();
                // what=0 is the page-ready signal for the splash; it is skipped when showSplash
                // never ran, for example after a restore.
                message.what = 0;

                mSplashFragment.setData(message);
            }
            // The flag must be set before callBackJsByAndroid below, which ignores calls while it
            // is false, or initSuccess would be dropped.
            isLoadWebFinish = true;
            float statusBarHeight = DeviceUtils.getStatusBarHeight(mContext);
            // The height is measured in pixels and converted to dp before it goes to the page.
            statusBarHeight = DeviceUtils.pixelsToDp(mContext, statusBarHeight);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("statusBarHeight", statusBarHeight);
            } catch (JSONException e) {
                e.printStackTrace();
            }finally {
                //回调初始化成功
                callBackJsByAndroid("initSuccess", jsonObject);
            }
            LogUtils.debugInfo("initSuccess", jsonObject.toString());
        }
    }


    /**
     * android方法回调js的初始化方法
     */
    private void callBackJsByAndroid(CCResult result) {
        // Same gate as the String overload: nothing is sent until the web view exists and the
        // first page has finished.
        if (webX5 != null && isLoadWebFinish) {
            if (result == null) {
                webX5.getJsEntraceAccess().quickCallJs(result.getDataItem("callback", "exception"));
            } else {
                webX5.getJsEntraceAccess().quickCallJs(result.getDataItem("callback", "exception"), result);
            }
        }
    }
    /**
     * android方法回调js的初始化方法
     * @param callbackFunction 回调函数名称
     * @param jsonObject 参数
     */
    private void callBackJsByAndroid(String callbackFunction, JSONObject jsonObject) {
        if (webX5 != null && isLoadWebFinish) {
            // TextUtils.isEmpty handles null and empty names, and the trim check drops names of
            // only spaces. A name such as " onBack " calls onBack, and a null jsonObject calls the
            // function with no argument.
            if (!TextUtils.isEmpty(callbackFunction)&& callbackFunction.trim().length() > 0) {
                if (jsonObject == null) {
                    webX5.getJsEntraceAccess().quickCallJs(callbackFunction.trim());
                } else {
                    webX5.getJsEntraceAccess().quickCallJs(callbackFunction.trim(),jsonObject);
                }
            }
        }
    }
    //app网络请求 app网络未链接 app网络wifi已链接 app网络移动数据已链接
    @Subscriber(mode = ThreadMode.MAIN, tag = "network")
    public void onReceive(String event) {
        if (!TextUtils.isEmpty(event)) {
            try {
                JSONObject jsonObject = new JSONObject(event);
                LogUtils.debugInfo(jsonObject.toString());
                Bundle data = new Bundle();
                data.putString("url_key", jsonObject.optString("url"));
                data.putString("title_key", jsonObject.optString("title"));
                start(ConfigNetworkFragment.newInstance(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 接受来自web信息
     */

    @Subscriber(mode = ThreadMode.MAIN, tag = "appweb_message")
    public void onReceive(CCResult event) {
        if (event != null) {
            LogUtils.debugInfo("onReceive:callback= " + event.getDataItem("callback") + "-- data= " + event.getDataItem("data"));
            // The callback must be a String and data a JSONObject or missing, or the call throws.
            callBackJsByAndroid(event.getDataItem("callback"), event.getDataItem("data"));
        }
    }

    //monitoring app enable-location
    @Subscriber(mode = ThreadMode.MAIN, tag = "checkLocation")
    public void onReceiveLocation(String event) {
            LogUtils.debugInfo(event);
        if (!TextUtils.isEmpty(event)) {
            try {
                JSONObject jsonObject = new JSONObject(event);
                String action = jsonObject.optString("action");
                // Stored for every action, including openLocation, although only locationStatus
                // uses it.
                mJsCallback = jsonObject.optString("callback", "");
                if ("openLocation".equals(action)) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } else if ("locationStatus".equals(action)) {
                    int code = checkLocationProvider();
                    JSONObject param = new JSONObject();
                    param.put("code", code);
                    param.put("data", "");
                    param.put("message", "");
                    // The reply has the shape {code, data:"", message:""} and reaches the page
                    // only after the first load has finished.
                    callBackJsByAndroid(mJsCallback, param);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 0: GPS provider enabled (or SDK below 23), -1: GPS provider disabled
    private int checkLocationProvider() {
        boolean gps_status = true;
        int code = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            LocationManager locationManager = (LocationManager) _mActivity.getSystemService(Context.LOCATION_SERVICE);

            // Only the GPS provider is checked, so a device with only network location enabled
            // still gets -1.
            gps_status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gps_status) {
                code = -1;
                Log.w(TAG, String.format("The android version sdk is %s and its location provider is disabled!",
                        Build.VERSION.SDK_INT));
            }
        }

        return code;
    }

}
