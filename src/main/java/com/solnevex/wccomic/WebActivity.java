/*
 * Shows one web page whose address comes from the "url" extra in a WebView with JavaScript, DOM
 * storage, database and app-cache storage enabled. onCreate finishes at once when the extra is
 * empty; otherwise it inflates the layout, tints the status bar, configures and loads the WebView,
 * and restores any saved state. The title back control and the hardware back key both go through
 * goBackOrFinish, which steps back through the WebView history before closing. onDestroy detaches
 * and destroys the WebView.
 */
package com.solnevex.wccomic;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solnevex.wccomic.util.StatusBarUtil;

public class WebActivity extends Activity {
    
    WebView webView = null;
    
    String url = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        url = getIntent().getStringExtra("url");
        // Finishing here happens before setContentView, so webView stays null, which is why
        // goBackOrFinish and onDestroy check it.
        if(TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        
        setContentView(R.layout.view_webview);
        
        StatusBarUtil.setStatusBarColor(this, R.color.cl_main_red_head);
        
        webView = (WebView)findViewById(R.id.webView);
        configureWebView();
        
        // Restores the WebView state written by onSaveInstanceState when the activity is
        // recreated.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }
    
    /**
     * 配置,初始化WebView
     */
    private void configureWebView() {
        // enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // enable Plugin
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // getDir returns an app-private directory, creating it if needed, so the stored data is
        // kept apart from other apps.
        String databasePath = getApplicationContext().getDir("database", MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setAppCacheEnabled(true);
        String cachePath = getApplicationContext().getDir("cache", MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(cachePath);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 1024*1024*8 = 8,388,608 bytes, an 8 MiB cap on the app cache.
        webView.getSettings().setAppCacheMaxSize(1024*1024*8);
        webView.getSettings().setAllowFileAccess(true);

        webView.loadUrl(url);
        
        webView.setWebChromeClient(new WebChromeClient());
        
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        
        ((TextView)findViewById(R.id.tv_title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
    }
    
    /**
     * Only the activity closes once the WebView has no earlier page to return to; with pages A
     * then B loaded, the first back shows A and the second finishes.
     */
    private void goBackOrFinish(){
        if(webView != null && webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( webView!= null ){
            try{
                ((ViewGroup)webView.getParent()).removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key on ACTION_DOWN is consumed; every other key goes to the default
        // handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) ){
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the WebView's state into the bundle so onCreate can pass it to restoreState.
        webView.saveState(outState);
    }

}
