/*
 * Shows a web page in an in-app WebView, taking the page title and URL from optional intent
 * extras. JavaScript is enabled. While each page loads, a progress bar is shown and network images
 * are blocked. Both are reversed when that page finishes.
 */
package com.solraren.tibetandroid.module.scenic;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.module.base.BaseActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.scenic_webview_activity)
@SuppressLint("SetJavaScriptEnabled")
public class ScenicCoverWebActivity extends BaseActivity {

    /**
     * Both extras are optional, so either can be null if the starting intent omits it. The title
     * goes straight to setText and the URL to loadUrl.
     */
    @InjectExtra(value = "title", optional = true)
    private String title;

    @InjectExtra(value = "linkUrl", optional = true)
    private String linkUrl;

    @InjectView(R.id.titleTxtView)
    private TextView titleTxtView;

    @InjectView(R.id.scenicWebView)
    private WebView scenicWebView;

    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;

    @Override
    public void initUI(Bundle savedInstanceState) {
        titleTxtView.setText(title);
        scenicWebView.getSettings().setJavaScriptEnabled(true);
        scenicWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Setting a WebViewClient keeps link navigation inside this WebView. The callbacks
        // therefore also fire for pages reached by following links, not only the first one.
        scenicWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // Network images stay blocked until onPageFinished clears the flag. Without that
                // reset they would stay hidden.
                view.getSettings().setBlockNetworkImage(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                view.getSettings().setBlockNetworkImage(false);
            }
        });
        // Loading starts only after the client is installed, so the first page also drives the
        // progress bar.
        scenicWebView.loadUrl(linkUrl);
    }

}
