/*
 * A Volley POST request that sends the given map as form parameters with device and package
 * headers and an MD5 header signature. It decodes the reply with the charset named in its headers
 * and parses it into a JSONObject for the listener. Both retry-policy methods force a 20-second
 * initial timeout.
 */
package com.galredor.vchuang.http;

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

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectPostRequest extends Request<JSONObject> {

	private Map<String, String> mMap;
	private Response.Listener<JSONObject> mListener;

	private static final String CHARSET_GB2312 = "GB2312";

	public JsonObjectPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map map) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {

		Map<String, String> headers = new HashMap<String, String>();
		// Unlike the array request, no Charset header is sent here.
		headers.put("User-Agent", MyApplication.getInstance().getPhoneImei());
		headers.put("version", "2");
		headers.put("packagename", "com.galredor.vchuang");
		headers.put("packageid", "31");

		// The signed string joins IMEI, version, package name, package id and key, in that order.
		// It must stay in step with the header values above.
		String str = new StringBuilder().append(MyApplication.getInstance().getPhoneImei()).append("2")
				.append("com.galredor.vchuang").append("31").append("YOUR_APP_KEY").toString();
		
		String headersign = MD5Util.MD5(str);
		headers.put("headersign", headersign);
		return headers;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result;
		try {
			// The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
			// when the header names none.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			result = Response
					.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}
	@Override
	public RetryPolicy getRetryPolicy() {
		// Each call returns a new policy with a 20-second timeout and Volley's default retries and
		// backoff.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		return retryPolicy;
	}
	
	@Override
	public void setRetryPolicy(RetryPolicy retryPolicy) {
		// The argument is overwritten, so any policy a caller passes in is replaced by the
		// 20-second one.
		retryPolicy = new DefaultRetryPolicy(20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		super.setRetryPolicy(retryPolicy);
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}

}
