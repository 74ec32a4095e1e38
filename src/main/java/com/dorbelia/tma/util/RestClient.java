/*
 * Keeps one shared AsyncHttpClient with a 15-second timeout and builds request URLs as BASE_URL
 * plus a namespace plus a relative path. initCookieStore attaches a PersistentCookieStore tied to
 * the given context and has to run before any request that needs stored cookies; getCookieStore
 * reads that store back from the client's HTTP context. All GET and POST helpers target the staff
 * namespace.
 */
package com.dorbelia.tma.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.CookieStore;

public class RestClient {

	public static final String BASE_URL = "http://app.service.example/";
	/**
	 * Not final: getBasePicUrl copies whatever value this holds at the time of the call.
	 */
	public static String BASE_PIC_BAKE_URL = "http://testpic.service.example/";
	/**
	 * Stays empty until getBasePicUrl is called.
	 */
	public static String BASE_PIC_URL = "";

	private static final String NAMESPACE = "tma/staff/";
	public static final String PICNAMESPACE = "tma/staff/";

	private static final int TIME_OUT_MILLIS = 15000;

	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// Runs once at class load and applies to the initial client instance.
		client.setTimeout(TIME_OUT_MILLIS);
	}

	public static void initCookieStore(Context context) {
		if (client == null){
			client = new AsyncHttpClient();
		}
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		client.setCookieStore(myCookieStore);
	}

	public static CookieStore getCookieStore(){
		// "http.cookie-store" is the Apache HttpClient context key under which the cookie store is
		// kept, which is why the cast to CookieStore holds.
		return (CookieStore) client.getHttpContext().getAttribute("http.cookie-store");
	}

	public static void driverClientGet(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url, NAMESPACE), params, responseHandler);
	}



	public static void driverClientPost(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url, NAMESPACE), params, responseHandler);
	}

	public static void driverClientPost(String url, DewellRequestParams params, AsyncHttpResponseHandler responseHandler) {
		// A null params object still sends the POST, just with no body parameters.
		if (params == null)
			client.post(getAbsoluteUrl(url, NAMESPACE), null, responseHandler);
		else
			client.post(getAbsoluteUrl(url, NAMESPACE), params.getRequestParams(), responseHandler);
	}



	private static String getAbsoluteUrl(String relativeUrl,String NAMESPACE) {
		return BASE_URL + NAMESPACE + relativeUrl;
	}

	public static String getBasePicUrl() {
		// Each call overwrites BASE_PIC_URL, so a later change to BASE_PIC_BAKE_URL shows up on
		// the next call.
		BASE_PIC_URL = BASE_PIC_BAKE_URL;
		return BASE_PIC_URL;
	}

	public static String getBaseUrl() {
		return BASE_URL;
	}
}
