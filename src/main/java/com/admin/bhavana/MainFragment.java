/*
 * Builds the web-app address from the ClientDetails preferences and returns a JavaScript-enabled
 * WebView loading it as the fragment's whole view, keeping followed links inside it.
 */
package com.admin.bhavana;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences pref = getActivity().getSharedPreferences("ClientDetails", Context.MODE_PRIVATE);
        // Values are appended unencoded, and missing ones as empty strings. For example, code
        // DEMO, device 31337 and no user give ?code=DEMO&userId=&phNo=&deviceId=31337& after
        // webURLPath, trailing & included.
        String webUrl = getString(R.string.webURLPath) + "?code=" + pref.getString("ClientCode", "")
                + "&userId=" + pref.getString("userId", "") + "&phNo=" + pref.getString("phoneNumber", "")
                + "&deviceId=" + pref.getString("deviceId", "") + "&";
        Log.d("log_tag", "webUrl in MainFragment: " + webUrl);
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(webUrl);
        return webView;
    }
}
