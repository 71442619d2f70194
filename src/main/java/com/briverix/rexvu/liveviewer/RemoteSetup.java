/*
 * Shows a web page inside a WebView, taking its address from the launching Intent's REMOTE_URL
 * extra and closing at once when that extra is absent. Two inner clients share the activity's
 * progress bar. The chrome client feeds it load progress, while the view client shows it when a
 * page starts and hides it when the page finishes, so the bar is visible only while a page is
 * loading.
 */
package com.briverix.rexvu.liveviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.briverix.rexvu.R;

public class RemoteSetup extends Activity {

	private ProgressBar progressBar;
	private WebView webview;
	public static final String INTENT_KEY_URL = "REMOTE_URL";
	private String url ="";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.remotesetup);

    	String url = getIntent().getExtras().getString(INTENT_KEY_URL);
    	Log.i("remote_set", "INTENT_REMOTE_URL : " + url);
    	
    	// Without a URL there is nothing to show, so the activity ends before any view is looked
    	// up or wired.
    	if (url == null) {
    		finish();
    		return;
    	}
    	
    	webview = (WebView) findViewById(R.id.WEB_VEIW);    	
    	progressBar = (ProgressBar) findViewById(R.id.WEB_VIEW_PROGRESS);     	
    	webview.setWebChromeClient(new SmartWebViewChromeClient());    	
    	webview.setWebViewClient(new SmartWebViewClient());    	

    	// Scripts are enabled and may open windows on their own, so pages that depend on
    	// JavaScript can run in this view.
    	webview.getSettings().setJavaScriptEnabled(true);
    	webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	
    	webview.loadUrl(url);

    }
	
	private class SmartWebViewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100 and is passed straight to the bar.
            progressBar.setProgress(newProgress);            
        }
    }    

    private class SmartWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);            
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);        	
            progressBar.setVisibility(View.VISIBLE);   
        }                 
    }   
}
