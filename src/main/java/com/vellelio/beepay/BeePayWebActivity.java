/*
 * Shows a payment page in a WebView and finishes with RESULT_OK once the flow signals completion.
 * The URL comes from the "url" intent extra, and JavaScript is enabled so that after each page
 * load the page's HTML is sent back through the HTMLOUT interface. Completion is detected either
 * by a closing URL or by a page whose HTML is exactly the success body.
 */
package com.vellelio.beepay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.vellelio.beepay.custom.BeeActivity;

public class BeePayWebActivity extends BeeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_beepay_activity_web_view);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        WebView myWebView = (WebView) findViewById(R.id.webView);
        myWebView.getSettings().setUserAgentString(System.getProperty("http.agent"));
        myWebView.getSettings().setJavaScriptEnabled(true);

        String url = getIntent().getExtras().getString("url");
        myWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        myWebView.setBackgroundColor(Color.BLACK);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String urls, Bitmap favicon) {
                super.onPageStarted(view, urls, favicon);
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                // The URL is checked both when a page starts and when it finishes, so a closing
                // URL ends the activity before its content loads.
                checkUrl(urls);
            }

            @Override
            public void onPageFinished(WebView view, String urls) {
                super.onPageFinished(view, urls);
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                progressBar.setVisibility(View.GONE);
                // Runs script in the loaded page that hands its whole inner HTML to processHTML on
                // the HTMLOUT object.
                view.loadUrl("javascript:window.HTMLOUT.processHTML(document.documentElement.innerHTML);");
                checkUrl(urls);
            }
        });
        myWebView.loadUrl(url);
    }

    /**
     * Closes the activity with a success result when the url is a closing page
     *
     * @param url url of the loaded page
     */
    private void checkUrl(String url) {
        // This is a substring match, so any URL containing either name, including in its query,
        // counts as closing.
        if (url.contains("close.php") || url.contains("confirmclose.php")) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    class MyJavaScriptInterface {
        @SuppressWarnings("unused")
        public void processHTML(String html) {
            // Requires an exact match of the whole document HTML; any extra whitespace or markup
            // leaves the activity open.
            if (html.equals("<head></head><body>SUCCESS</body>")) {
                BeePayWebActivity.this.setResult(RESULT_OK);
                BeePayWebActivity.this.finish();
            }
            Log.d("", "jdoe " + html);
        }
    }
}
