/*
 * Shared web page screen. onCreate sets its own layout, enables JavaScript and DOM storage, and
 * wires the toolbar's left icon to the back key and the right icon to the share dialog. Subclasses
 * pass page text to loadHtml and assign menuPopup once there is something to share; until then the
 * share icon does nothing. Back first walks the WebView's history and finishes the screen only
 * when there is none.
 */
package com.calretor.medical.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calretor.medical.R;
import com.calretor.medical.view.dialog.ShareDialog;

/**
 * 显示服务器给出的HTML的网页，标题栏有返回和分享（子类加载成功后设置menuPopup）
 */
public class BaseWebViewActivity extends BaseActivity {
    protected WebView mWebView;
    protected ShareDialog menuPopup;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the toolbar fields are used below, since BaseActivity's setContentView
        // binds them; the layout needs toolbar_iv_left and toolbar_iv_right, or these calls throw.
        setContentView(R.layout.activity_base_webview);
        mWebView = (WebView) findViewById(R.id.base_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());

        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a back event with repeat count 0, so it takes the same path as the
                // hardware key: web history first, then finish.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        toolbar_iv_right.setImageResource(R.drawable.icon_share_web);
        toolbar_iv_right.setVisibility(View.VISIBLE);
        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPopup != null) {
                    menuPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
    }

    protected void loadHtml(String html) {
        // The string is loaded as the page itself, with no base URL, so relative links in it have
        // nothing to resolve against.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Steps back through pages while the WebView has history; otherwise BaseActivity finishes
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
