/*
 * Shows a web page in a WebView with a toolbar title and back button. initialized reads the title,
 * activity id and optional URL from the launching intent, builds the URL, then initWebView wires
 * the views and loads it. thisToken records which global StaticConstant.token the page was loaded
 * with, so onResume reloads the page when that token has since changed. Links are routed by
 * scheme: web links stay in the WebView, other schemes go to another app, and the back key walks
 * the web history before leaving the screen.
 */
package com.fendetro.zanqian.activities;

import android.content.Intent;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.utils.Utlis;

public class WebActivity extends BaseActivity {


    private WebView webView;
    private String url;
    private ImageView back;
    private TextView title;
    /**
     * titleTxt feeds the toolbar; actUrl, when non-empty, is loaded as is instead of the URL built
     * from Baseurl.
     */
    private String titleTxt, actUrl;
    private int id;

    /**
     * Ends in "&" so parameters can be appended directly, e.g. id 7 gives
     * "...zqapp=1&act_id=7&token=<token>".
     */
    private final String Baseurl = "http://m.wishsite.example/fendetro_wish/activity/detail?zqapp=1&";

    public WebActivity() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initialized() {
        titleTxt = getIntent().getStringExtra("title");
        // Falls back to 0 when the intent has no "id" extra, which still produces an act_id=0 URL.
        id = getIntent().getIntExtra("id", 0);
        actUrl = getIntent().getStringExtra("url");
        thisToken = StaticConstant.token;
        if (TextUtils.isEmpty(actUrl)) {
            url = Baseurl + "act_id=" + id + "&token=" + StaticConstant.token;
        } else {
            url = actUrl;
        }
        initWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the built URL embeds the token, so an explicit actUrl is reloaded unchanged;
        // thisToken is then updated so the reload happens once per token change.
        if (!thisToken.equals(StaticConstant.token)) {
            if (TextUtils.isEmpty(actUrl)) {
                url = Baseurl + "act_id=" + id + "&token=" + StaticConstant.token;
            } else {
                url = actUrl;
            }
            webView.loadUrl(url);
            thisToken = StaticConstant.token;
        }
    }

    private String thisToken = "";

    private void initWebView() {
        back = (ImageView) findViewById(R.id.toolbar_btn0);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(titleTxt);
        webView = (WebView) findViewById(R.id.webview);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //解决http(s)以外的协议加载出错的问题
                if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                    LoadingByApp(url);
                } else {
                    if (Utlis.isExistUser(WebActivity.this)) {
                        view.loadUrl(url);
                    }
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops any page with a certificate error from loading instead of
                // proceeding.
                handler.cancel();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back first steps through the WebView's history; only when there is none is the key
        // passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            ret = true;
            webView.goBack();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 根据协议启动APP
     */
    private void LoadingByApp(String url) {
        try {
            // Parses intent-style URIs into an Intent. Adding BROWSABLE and clearing component and
            // selector make it resolve only to activities accepting browsable links, not to a
            // class the page names. Parse or launch errors are caught and ignored, so an unhandled
            // scheme does nothing.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

}
