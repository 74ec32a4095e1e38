/*
 * Enables JavaScript on a WebView, exposes the given activity to page scripts under the name
 * android, then loads the named page from the app's assets, appending .html to the name.
 */
package com.dorbelia.tma.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 加载 assets 中的页面, 页面通过 window.android 调用 activity 中带 @JavascriptInterface 的方法
 */
public class WebViewUtil {

	public static final String JS_INTERFACE_NAME = "android";

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public WebViewUtil(WebView webView, Activity activity, String page) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// The interface is added before loadUrl so that it is available to scripts from the page's
		// first load.
		webView.addJavascriptInterface(activity, JS_INTERFACE_NAME);
		webView.loadUrl("file:///android_asset/" + page + ".html");
	}
}
