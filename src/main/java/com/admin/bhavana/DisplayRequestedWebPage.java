/*
 * Shows the URL from the actionURL extra in a WebView that fills the screen, with JavaScript on;
 * setting a plain WebViewClient keeps followed links inside this view instead of handing them to a
 * browser.
 */
package com.admin.bhavana;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class DisplayRequestedWebPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String actionURL = getIntent().getStringExtra("actionURL");
        Log.d("log_tag", "actionURL in DisplayRequestedWebPage: " + actionURL);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(actionURL);
    }
}
