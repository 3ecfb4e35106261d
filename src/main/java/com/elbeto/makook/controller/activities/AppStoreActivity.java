/*
 * Shows the web page at Constants.DOMAIN over a themed background, and swaps it for an offline
 * notice while there is no network. onCreate sets the container background from the current
 * theme's image path or the bundled default, then starts the page load. onResume calls
 * isNetworkAvailable on every resume and toggles which of the web view and the notice is visible.
 */
package com.elbeto.makook.controller.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elbeto.makook.R;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.custom.BaseActivity;

public class AppStoreActivity extends BaseActivity {
	private WebView _webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps_store);
		_webview = (WebView) findViewById(R.id.webView);
		_webview.setBackgroundColor(Color.TRANSPARENT);
		 RelativeLayout _container = (RelativeLayout) findViewById(R.id.container);
			// An empty theme background path means no custom image, so the bundled bkg drawable is
			// used instead.
			if (!currentTheme.getBg().isEmpty()) {
				Drawable bg = Drawable.createFromPath(currentTheme.getBg());

				// setBackground exists only from API 16 (Jelly Bean), so older devices use the
				// deprecated setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					_container.setBackground(bg);
				} else {
					_container.setBackgroundDrawable(bg);
				}
			} else {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					_container.setBackground(getResources().getDrawable(
							R.drawable.bkg));
				} else {
					_container.setBackgroundResource(R.drawable.bkg);
				}

			}
		_webview.loadUrl(Constants.DOMAIN);
		 _webview.setWebViewClient(new WebViewClient() {
			    public void onPageFinished(WebView view, String url) {
			    	 Log.d("TAVIN", "loaded");
			    }
			});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Returns false both when there is no active network, so getActiveNetworkInfo gives null, and
	 * when the active one is not connected.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnected();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume so the offline notice follows connectivity changes made while
		// the activity was in the background. A page hidden while offline is loaded again once the
		// network is back, since a load made offline fails.
		if(!isNetworkAvailable()){
			findViewById(R.id.noThemes).setVisibility(View.VISIBLE);
			_webview.setVisibility(View.GONE);
		}else {
			if (_webview.getVisibility() == View.GONE)
				_webview.reload();
			findViewById(R.id.noThemes).setVisibility(View.GONE);
			_webview.setVisibility(View.VISIBLE);
		}
	}
}
