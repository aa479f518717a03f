/*
 * Shows the account page from CDataMgr.MyAccountUrl in a WebView, with a progress bar visible
 * while a page loads and a back button that closes the activity. The stored WebView databases are
 * deleted and caching is turned off first, so the page is fetched anew each time. Links stay
 * inside the view, except mailto, geo and tel ones, which are ignored.
 */
package com.galtelio.mailbox.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.galtelio.mailbox.R;
import com.galtelio.mailbox.commond.CDataMgr;

public class MyAccountActivity extends BaseActivity {
	ProgressBar pb;
	public void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.myaccount);
		 /*---------------------------------------------------------------------------------*/
		 // Header
		 /*---------------------------------------------------------------------------------*/		 
		 ImageButton Img_Back = findViewById(R.id.myaccount_img_back);
		 Img_Back.setOnClickListener(new img_back_Listener()); 
		 /*---------------------------------------------------------------------------------*/
		 // WebView
		 /*---------------------------------------------------------------------------------*/
		 deleteDatabase("webview.db");
		 deleteDatabase("webviewCache.db");
		 
		 pb = findViewById(R.id.pb_web);
		 
		 WebView mWebView = findViewById(R.id.myaccount_webview);

		 mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	 // Do not use cache
		 // JavaScript is also needed by onReceivedError, which writes its message into the page
		 // through a javascript: URL.
		 mWebView.getSettings().setJavaScriptEnabled(true);

		 mWebView.setWebViewClient(new WebViewClient()
		 {   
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
			 public boolean shouldOverrideUrlLoading(WebView view, String url)
			 {  
				 if (null != url && url.startsWith("mailto:")) {
					 // mail links are not loaded
				 } else if (url.startsWith("geo:") || url.startsWith("tel:")){
					 // geo and tel links are not loaded
				 } else {  
					 view.loadUrl(url);   
				 }              
				 // Returning true tells the WebView not to handle the URL itself, so ordinary
				 // links are loaded into the same view by the call above and the skipped schemes
				 // go nowhere.
				 return true;
			 }            
			 
			 @Override  
			 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {     
				 view.loadUrl("javascript:document.body.innerHTML=\"" + "Sorry: Page not found,Please check the network!" + "\"");

			 }
		 });		 
		 mWebView.loadUrl(CDataMgr.MyAccountUrl);
	}
	
	class img_back_Listener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			MyAccountActivity.this.finish();
		}
	}
}
