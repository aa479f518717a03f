/*
 * Shows the user's account web page inside a WebView. onCreateView first rebuilds
 * CDataMgr.MyAccountUrl, clears stored WebView data, and turns JavaScript on and caching off. It
 * attaches the client before loading the URL, so the client's callbacks cover that first load. The
 * client shows the progress bar from page start until the page finishes or fails.
 */
package com.galtelio.mailbox.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.CDataMgr;

/**
 * 账户设置主
 */
public class FragmentPage2 extends Fragment {


    View v;
    String  phone = "", ddh = "";
    WebView myweb;
    Activity activity;
    ProgressBar pb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_2, container, false);

        // The query string carries userid and password from CDataMgr. Storing the result in the
        // shared MyAccountUrl replaces any URL another page left there, such as the booking list
        // set by FragmentPage3.
        CDataMgr.MyAccountUrl = CDataMgr.MyAccountBaseUrl+"Index/UserInfo?userid=" + CDataMgr.Phone + "&password="+CDataMgr.Password;

        activity = getActivity();
        // Deleting these WebView database files before loading, together with LOAD_NO_CACHE below,
        // keeps stored WebView data from being reused for this page.
        activity.deleteDatabase("webview.db");
        activity.deleteDatabase("webviewCache.db");
        pb = v.findViewById(R.id.pb_web2);
        myweb = v.findViewById(R.id.myaccount1_webview);
        myweb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is requested on both press and release so the WebView holds focus in touch
                // mode, which text fields in the page need. Returning false lets the WebView still
                // handle the event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        v.requestFocusFromTouch();
                        break;
                }
                return false;
            }
        });

        WebSettings webSettings = myweb.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        myweb.getSettings().setJavaScriptEnabled(true);
        myweb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pb.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto:, geo: and tel: links are consumed without loading anything. Any other
                // link opens inside this WebView rather than in another app.
                if (url != null && url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:"))
                    return true;
                else {
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On an error the javascript: URL replaces the page body with a fixed message, and
                // the progress bar is hidden here as well.
                view.loadUrl("javascript:document.body.innerHTML=\"" +
                        "Sorry: Page not found,Please check the network!" + "\"");
                pb.setVisibility(View.GONE);
            }
        });
        myweb.loadUrl(CDataMgr.MyAccountUrl);

        return v;
    }


}
