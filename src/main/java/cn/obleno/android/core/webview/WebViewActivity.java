/*
 * Hosts a WebView that shows one of the portal pages chosen by the int extra "title", and sets the
 * top bar title to match. onCreate reads the extras and configures the WebView, then posts message
 * 0 to a Handler whose callback is this activity; handleMessage picks the URL and calls loadPage.
 * loadPage starts the load and installs the clients: https links on PORTAL_HOST stay in the
 * WebView, any other link goes to the system as ACTION_VIEW, and a progress bar follows the first
 * load. Pages 6 and 7 add the access token to the URL, and page 6 also exposes a JsBridge to page
 * scripts as "indeep".
 */
package cn.obleno.android.core.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.view.TopBar;

import config.ApiConfig;
import app.web.JsBridge;
import image.ImageOptions;

/**
 * WebView
 * 0、登陆遇到问题
 * 1、服务协议
 * 2、隐私政策
 * 3、儿童隐私政策
 * 4、关于我们
 * 5、用户政策
 * 6、申请成为社长
 * 7、小助手
 */
public class WebViewActivity extends BaseActivity implements Handler.Callback {

    /**
     * Only https links to this host, compared without regard to case, open inside the WebView.
     */
    private static final String PORTAL_HOST = "web.portal.example";

    private TopBar topBar;
    private ContentLoadingProgressBar progressBar;
    private WebView webView;
    private int pageType;//H5页面类型
    private String communityId;
    /**
     * True until progress first reaches 100; after that onProgressChanged ignores progress, so
     * later navigations do not show the bar again.
     */
    private boolean loading = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        ImageOptions.getInstance().addActivity(this, "CXC_WebViewActivity");

        // pageType and communityId must be read before the posted message is handled, since
        // handleMessage picks the page from them.
        initIntent();
        initViews();

    }

    private void initIntent() {
        Intent intent = getIntent();
        // The page type is read from the "title" extra and defaults to 0 when the extra is absent.
        pageType = intent.getIntExtra("title", 0);
        communityId = intent.getStringExtra("communityId");
    }

    private void initViews() {
        topBar = findViewById(R.id.topBar_webview);
        topBar.setLeftArrowListener(this);
        progressBar = findViewById(R.id.progressBar_webview);
        webView = findViewById(R.id.webView_webview);

        progressBar.setVisibility(View.VISIBLE);

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on for the portal pages, while file access is off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setUseWideViewPort(true);
        // 设置是否支持图片
        webSettings.setLoadsImagesAutomatically(true);
        // 设置是否禁止加载网络图片
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSaveFormData(true);

        // The page is chosen through message 0 to this activity's handleMessage instead of being
        // loaded inline.
        new Handler(this).sendEmptyMessage(0);
    }

    private void loadPage(String url) {
        // 日志中隐藏token
        LogUtil.d("CXC_WebViewActivity", "网址=" + (url == null ? null : url.replaceAll("token=[^&]*", "token=***")));
        try {
            // A failing loadUrl is only printed, so the client setup below still runs.
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {   //在webview中加载网址
                Uri uri = Uri.parse(url);
                if ("https".equalsIgnoreCase(uri.getScheme()) && PORTAL_HOST.equalsIgnoreCase(uri.getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        // If no app can handle the link, startActivity throws and the exception is
                        // only printed.
                        WebViewActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (loading) {
                    LogUtil.d("CXC_WebViewActivity", "进度-- " + newProgress);
                    // At 100 the bar is hidden and loading turns false; below 100 the bar is shown
                    // again if hidden and set to the new value.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.INVISIBLE);
                        loading = false;
                    } else {
                        if (View.INVISIBLE == progressBar.getVisibility()) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                }

                super.onProgressChanged(view, newProgress);

            }
        });
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            // Each page type sets a title and a URL; a value outside 0 to 7 sets neither and
            // leaves the page blank.
            if (pageType == 0) {
                topBar.setTitleContent("登陆遇到问题");
                loadPage("https://web.portal.example/#/loginQuestion");
            } else if (pageType == 1) {
                topBar.setTitleContent("服务协议");
                loadPage("https://web.portal.example/#/personprivacy");
            } else if (pageType == 2) {
                topBar.setTitleContent("隐私政策");
                loadPage("https://web.portal.example/#/indeepprivacy");
            } else if (pageType == 3) {
                topBar.setTitleContent("儿童隐私政策");
                loadPage("https://web.portal.example/#/childprivacy");
            } else if (pageType == 4) {
                topBar.setTitleContent("关于我们");
                loadPage("https://web.portal.example/#/about");
            } else if (pageType == 5) {
                topBar.setTitleContent("用户政策");
                loadPage("https://web.portal.example/#/personprivacy");
            } else if (pageType == 6) {
                // The bridge is added before the page loads, so scripts on that page can reach it
                // under the name "indeep".
                webView.addJavascriptInterface(new JsBridge(this),
                        "indeep");
                topBar.setTitleContent("社长申请");
                // Without a communityId only the title is set and no page is loaded.
                if (!TextUtils.isEmpty(communityId)) {
                    loadPage("https://web.portal.example/#/apply?token=" + ApiConfig.accessToken + "&communityId=" + communityId);
                }
            } else if (pageType == 7) {
                topBar.setTitleContent("小助手");
                loadPage("https://web.portal.example/#/imIndex?token=" + ApiConfig.accessToken + "&targetUserId=0");
            }
        }

        return false;
    }
}
