/*
 * Shows a fixed web page in a WebView under a coloured toolbar titled "商城", and lets the host
 * screen send the back key into the page's history through canGoBack and goBack.
 */
package com.fendetro.zanqian.fragments;

import android.graphics.Color;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.base.BaseFragment;
import com.fendetro.zanqian.constants.StaticConstant;

/**
 * 商城页面, 一个网页
 */
public class MarketFragment extends BaseFragment {

    private final String marketUrl = "http://m.wishapp.example/wish/market";

    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market;
    }

    @Override
    protected void initialized() {
        RelativeLayout toolbarRoot = (RelativeLayout) view.findViewById(R.id.toolBar_root);
        // Above API 19 the status bar is translucent, so the toolbar is pushed down by the status
        // bar's height to stay below it.
        if (Build.VERSION.SDK_INT > 19) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) toolbarRoot.getLayoutParams();
            layoutParams.topMargin = StaticConstant.mStateBarHeight;
        }
        toolbarRoot.setBackgroundColor(Color.parseColor("#40DAE2"));
        TextView tvTitle = (TextView) view.findViewById(R.id.toolbar_title);
        tvTitle.setText("商城");

        webView = (WebView) view.findViewById(R.id.webview);
        // JavaScript and DOM storage are switched on for the page's scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 链接在本页打开, 返回键可以退回网页历史
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(marketUrl);
    }

    /**
     * False before initialized has created the WebView, so a host that calls goBack only after
     * this returns true never reaches a missing WebView.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }
}
