/*
 * Shows a web page in a WebView under a title taken from the launching Intent. It loads the URL
 * passed in INTENT_VALUE_HTTP, or a page bundled in the app's assets when that extra is absent.
 * onCreate binds the views, shows the progress bar at 5, then calls initWebView. initWebView
 * configures the settings, exposes a JavaScript object named "domain", installs both clients and
 * starts the load. Loading events from both clients feed updateProgress, so the bar restarts at 0
 * on each page and disappears at 100 or on an error.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.util.ToastUtil;

/**
 * 科学普及
 */

public class PropagateActivity extends cn.lorvebex.dfusionlibrary.activity.BaseActivity {
    public static String INTENT_VALUE_TITLE = "intent_value_title";
    public static String INTENT_VALUE_HTTP = "intent_value_http";

    private ProgressBar progressBar;

    private WebView webView;

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarIsBlack();
        setContentView(R.layout.activity_propagate);
        setNavigationTitle(getIntent().getStringExtra(INTENT_VALUE_TITLE));
        initNavigationBack();
        progressBar = findViewById(R.id.propagate_progress);
        webView = findViewById(R.id.propagate_web);
        // Starting at 5 rather than 0 makes the bar visible with a sliver of progress before the
        // first WebView callback arrives.
        updateProgress(5);
        initWebView();
    }


    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void initWebView() {
        initWebView(webView);
        //页面通过 domain.gogo 调用系统浏览器打开链接
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void gogo(String url, String title) {

                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "domain");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                updateProgress(100);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                updateProgress(0);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Setting 100 hides the bar so a failed load does not leave it showing, then the
                // common load-error toast is shown.
                updateProgress(100);
                ToastUtil.showCommonLoadError(PropagateActivity.this);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // hasExtra alone decides the source, so an extra that is present but null is still passed
        // to loadUrl instead of falling back to the asset page.
        if (getIntent().hasExtra(INTENT_VALUE_HTTP))
            webView.loadUrl(getIntent().getStringExtra(INTENT_VALUE_HTTP));
        else
            webView.loadUrl("file:///android_asset/science_popularization.html");
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Any value below 100 shows the bar and sets it, animated from API 24 (N) upward; 100 or more
     * hides it. For example, onPageFinished passes 100 and the bar becomes GONE.
     */
    private void updateProgress(int progress) {
        if (progress < 100) {
            progressBar.setVisibility(View.VISIBLE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                progressBar.setProgress(progress, true);
            } else {
                progressBar.setProgress(progress);
            }
        } else
            progressBar.setVisibility(View.GONE);
    }


}
