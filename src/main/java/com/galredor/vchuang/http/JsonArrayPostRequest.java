/*
 * A Volley POST request that sends the given map as form parameters and adds device and package
 * headers plus an MD5 header signature. It decodes the reply body as GB2312 and parses it into a
 * JSONArray for the listener.
 */
package com.galredor.vchuang.http;

import android.support.v4.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayPostRequest extends Request<JSONArray> {

	private Map<String, String> mMap;
	private LruCache lrucache;
	private Response.Listener<JSONArray> mListener;

	/**
	 * The same charset name is sent in the Charset header and used to decode the reply.
	 */
	private static final String CHARSET_GB2312 = "GB2312";

	public JsonArrayPostRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, Map map) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Charset", CHARSET_GB2312);
		// The User-Agent header carries the device IMEI supplied by the application.
		headers.put("User-Agent", MyApplication.getInstance().getPhoneImei());
		headers.put("version", "2");
		headers.put("packagename", "com.galredor.vchuang");
		headers.put("packageid", "31");

		// The signed string joins IMEI, version, package name, package id and key, in that order.
		// It must match the header values above, so changing one of them means changing it here
		// too.
		String str = new StringBuilder().append(MyApplication.getInstance().getPhoneImei()).append("2")
				.append("com.galredor.vchuang").append("31").append("YOUR_APP_KEY").toString();
		
		String headersign = MD5Util.MD5(str);
		headers.put("headersign", headersign);
		return headers;
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		// The initial timeout is 30 seconds, with Volley's default retry count and backoff
		// multiplier.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		return retryPolicy;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// The map is returned as passed in, and Volley form-encodes it into the POST body.
		return mMap;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		Response<JSONArray> result;
		try {
			// GB2312 is used whatever charset the response headers declare.
			String jsonString = new String(response.data, CHARSET_GB2312);
			result = Response
					.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		mListener.onResponse(response);
	}

}
