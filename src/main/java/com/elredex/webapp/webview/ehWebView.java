/*
 * A WebView that sets itself up in init from every constructor: web settings, a user-agent suffix,
 * a JavaScript bridge, navigation and progress clients, a progress bar, an error view and the
 * first page load taken from the activity's intent. The progress bar and error view are created
 * but not attached here; callers reach them through the getters and place them. WebViewClientBase
 * routes each navigation: Alipay H5 payment URLs go to PayTask, non-http schemes go to other apps,
 * and http(s) pages are reloaded with a Referer header tracked in refererUrl. It also blanks
 * resource requests that WebViewWhiteList rejects. Load and SSL errors post message 404 to
 * handler, which shows the error view. The context must be an Activity.
 */
package com.elredex.webapp.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.qualebex.webapp.R;
import com.elredex.webapp.ToolUtil;
import com.elredex.webapp.appConfig;
import com.elredex.webapp.errorview.ErrorView;

import java.util.HashMap;
import java.util.Map;

public class ehWebView extends WebView {
    /**
     * The constructor context cast to Activity. Any other context type throws ClassCastException
     * in init.
     */
    private Activity mActivity;
    private WebViewClientBase mWebViewClientBase = new WebViewClientBase();
    private WebChromeClientBase mWebChromeClientBase = new WebChromeClientBase();
    private ProgressBar progressBar;
    private ErrorView mErrorView;
    /**
     * Reset to false when a page starts and set to true on the first resource load.
     * onReceivedTitle uses it to choose between the page title and the app name.
     */
    private boolean mIsLoadResource;
    private appConfig appconfig;
    /**
     * The URL most recently loaded by this class. It is sent as the Referer of the next http(s)
     * navigation and then replaced by that navigation's URL.
     */
    private String refererUrl = "";
    private WebViewWhiteList whiteList;
    /**
     * Bound to the looper of the thread that builds the view. Message 404 makes the error view
     * visible and shows the action bar there.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 404://网络错误
                    mErrorView.setVisibility(View.VISIBLE);
                    ActionBarUtil.show(mActivity);
                    break;
            }
        }
    };

    public ehWebView(Context context) {
        super(context);
        init(context);
    }

    public ehWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ehWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * On a press, a view scrolled to the top or above is moved to scroll offset 1 before normal
     * touch handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getScrollY() <= 0) {
                    this.scrollTo(0, 1);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ErrorView getErrorView() {
        return mErrorView;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void init(Context context) {
        mActivity = (Activity) context;
        appconfig = appConfig.getInstance();
        // Each view builds its own whitelist, and each whitelist starts its own download of the
        // remote host list.
        whiteList = new WebViewWhiteList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//设置状态为硬件加速
            mActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(false);
        settings.setEnableSmoothTransition(true);
        // A directory private to the app. The cache limit below is 1024 * 1024 * 5 = 5,242,880
        // bytes.
        String appCachePath = mActivity.getDir("netCache", Context.MODE_PRIVATE).getAbsolutePath();
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(appCachePath);
        settings.setAppCacheMaxSize(1024 * 1024 * 5);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // From Lollipop on, an https page may not load http subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowContentAccess(true);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
        // Appends "; KSWAPP /" plus the app version name, then " u=" plus the union ID, to the
        // default user agent so pages can tell this app apart.
        String ua = settings.getUserAgentString();
        settings.setUserAgentString(
            ua + "; KSWAPP /"+ ToolUtil.getAppVersionName(context) +" u=" + appconfig.getWebViewUnionID()
        );
        // Exposes JSInterface as window.BFBJS to scripts of every page this view loads.
        addJavascriptInterface(new JSInterface(mActivity), "BFBJS");

        setWebViewClient(mWebViewClientBase);
        setWebChromeClient(mWebChromeClientBase);

        // The maximum of 100 matches the 0 to 100 range that onProgressChanged receives.
        progressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        ClipDrawable drawable = new ClipDrawable(new ColorDrawable(Color.parseColor("#3CB371")), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(drawable);
        progressBar.setMax(100);

        mErrorView = new ErrorView(context);
        mErrorView.setVisibility(View.GONE);
        mErrorView.setConfig(ErrorView.Config.create()
                .title("网络打不开")
                .subtitle("请检查网络是否已连接")
                .retryText("轻触重新加载")
                .backText("返回上一页")
                .build()
        );
        // Returns false for a null or unknown hit so default handling proceeds. A popup is built
        // for every other hit type, but it is shown only for plain images. Anchor and image-anchor
        // hits are consumed without showing anything.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hitTestresult = ((WebView) v).getHitTestResult();
                if (hitTestresult == null) {
                    return false;
                }
                int type = hitTestresult.getType();
                if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
                    return false;
                }

                webviewLongClickPopup popupView = new webviewLongClickPopup(mActivity, hitTestresult);

                switch (type) {
                    case WebView.HitTestResult.IMAGE_TYPE:// 处理长按图片的菜单项
                        if (!popupView.isShowing()) {
                            popupView.showAtLocation(v, Gravity.CENTER, 0, 0);
                        }
                        break;
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        break;
                    case WebView.HitTestResult.ANCHOR_TYPE:
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        setDownloadListener(new MyWebViewDownLoadListener());

        // The page to open comes from an intent extra. It falls back to the home URL with "?u="
        // plus the union ID, and the referer falls back to the home URL. The URL loaded here
        // becomes the Referer of the first navigation.
        Intent intent = mActivity.getIntent();
        String url = intent.getStringExtra(appConfig.webViewUrlExtra);
        String referer = intent.getStringExtra(appConfig.webViewRefererExtra);
        if (TextUtils.isEmpty(url)) {
            url = appconfig.getWebViewHomeURL()+"?u="+appconfig.getWebViewUnionID();
        }
        if(TextUtils.isEmpty(referer)) {
            referer = appconfig.getWebViewHomeURL();
        }
        Map<String, String> header=new HashMap<String, String>();
        header.put("Referer", referer);
        loadUrl(url,header);
        refererUrl = url;
        onResume();
    }

    /**
     * Hands every download URL to whatever activity handles ACTION_VIEW for it. The other download
     * details are ignored.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Shows the bar while loading is below 100 and hides it at 100. postInvalidate requests a
     * redraw from any thread.
     */
    private class WebChromeClientBase extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            progressBar.postInvalidate();
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // While no resource has loaded since the page started, the app name is shown instead
            // of the page title.
            if (!mIsLoadResource) {
                mActivity.setTitle(R.string.app_name);
            } else {
                mActivity.setTitle(title);
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url,
                                           boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

    }

    /**
     * Attached to the error view on each load or SSL error. Retry reloads the failed view, and
     * Back goes back only when history exists.
     */
    private class retryListener implements ErrorView.RetryListener {
        private WebView view;

        public retryListener(WebView view) {
            this.view = view;
        }

        @Override
        public void onRetry() {
            view.reload();
        }

        @Override
        public void onBack() {
            if (view.canGoBack()) {
                view.goBack();
            }
        }

    }

    private class WebViewClientBase extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            final PayTask task = new PayTask(mActivity);
            // A non-empty result marks the URL as an Alipay H5 payment, which PayTask then takes
            // over instead of the WebView.
            final String orderInfo = task.fetchOrderInfoFromH5PayUrl(url);
            if (!TextUtils.isEmpty(orderInfo)) {
                task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        // WebView methods must run on the UI thread, and the payment callback is
                        // delivered through PayTask rather than the WebView's own thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(result.getReturnUrl())) {
                                    view.loadUrl(result.getReturnUrl());
                                }else{
                                    // Used when the payment result carries no return URL.
                                    view.loadUrl("https://m.webapp-host.example/pay/");
                                }
                            }
                        });
                    }
                });
                return true;
            } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                // Schemes such as tel: or app-specific links are passed to another app. When no
                // activity can handle one, the ActivityNotFoundException is caught and the tap
                // does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有能打开该链接的应用
                }
            }else{
                Map<String, String> header=new HashMap<String, String>();
                header.put("Referer", refererUrl);
                view.loadUrl(url, header);
                refererUrl = url;
            }
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based variant, called from Lollipop on, delegates to the string version
            // so both paths behave alike.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mIsLoadResource = false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            mIsLoadResource = true;
        }

        /**
         * Injects a script tag for the configured include-JS URL. The random _dc query value makes
         * each page load request a fresh copy rather than a cached one. A page that finishes also
         * hides any error view.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String js = "var _appnewscript = document.createElement(\"script\");";
            js += "_appnewscript.src=\"" + appconfig.getIncludeJsURL() + "?_dc=\"+Math.random();";
            js += "document.head.appendChild(_appnewscript);";
            view.loadUrl("javascript:"+js);
            mErrorView.setVisibility(View.GONE);
        }

        /**
         * Sets the retry target and shows the error description as the error view's title. It
         * stops the load, then posts 404 so the error view is shown through handler.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            mErrorView.setOnRetryListener(new retryListener(view));
            mErrorView.setTitle(description);
            mActivity.setTitle(appconfig.getAPP_NAME());
            view.stopLoading();
            Message message = handler.obtainMessage();
            message.what = 404;
            handler.sendMessage(message);
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
            mErrorView.setOnRetryListener(new retryListener(view));
            Message message = ehWebView.this.handler.obtainMessage();
            message.what = 404;
            ehWebView.this.handler.sendMessage(message);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

        }
        /**
         * Runs on a WebView background thread, which is why the whitelist uses a Hashtable and a
         * CopyOnWriteArrayList. A rejected URL gets a response with no MIME type, encoding or
         * data, so nothing is loaded for it. Accepted URLs fall through to the default network
         * load.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if(!whiteList.isUrlWhiteListed(url)){
                return new WebResourceResponse(null, null, null);
            }
            return super.shouldInterceptRequest(view, url);
        }
    }
}
