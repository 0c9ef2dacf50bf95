package com.android.thinkive.framework.network;

import android.net.Uri;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.network.http.HttpRequestBean;
import com.android.thinkive.framework.network.http.RequestMethod;
import com.android.thinkive.framework.util.Log;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络服务：通过Volley发送HTTP请求，应答或错误在主线程交给监听器；按服务器保存cookie，随后发往该服务器的请求带上它
 */
public class NetWorkService {
	private static final int TIMEOUT = 30 * 1000;
	private static NetWorkService sInstance;
	private RequestQueue mRequestQueue;
	private HashMap<String, String> mCookies = new HashMap<String, String>();

	private NetWorkService() {
		mRequestQueue = Volley.newRequestQueue(ThinkiveInitializer.getInstance().getContext());
	}

	public static synchronized NetWorkService getInstance() {
		if (sInstance == null) {
			sInstance = new NetWorkService();
		}
		return sInstance;
	}

	/**
	 * 保存服务器的cookie
	 */
	public synchronized void setCookie(String url, String cookie) {
		mCookies.put(serverOf(url), cookie);
	}

	private synchronized String getCookie(String url) {
		return mCookies.get(serverOf(url));
	}

	private static String serverOf(String url) {
		Uri uri = Uri.parse(url);
		return uri.getScheme() + "://" + uri.getAuthority();
	}

	public void request(HttpRequestBean bean, final ResponseListener<JSONObject> listener) {
		final HashMap<String, String> params = bean.getParam() == null
				? new HashMap<String, String>() : bean.getParam();
		String url = bean.getUrlAddress();
		int method = Request.Method.POST;
		if (bean.getRequestMethod() == RequestMethod.GET) {
			method = Request.Method.GET;
			url = appendQuery(url, params);
		}
		final String cookie = getCookie(url);
		Log.d("request url = " + url + " params = " + params);
		Request<JSONObject> request = new Request<JSONObject>(method, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				if (cookie != null) {
					headers.put("Cookie", cookie);
				}
				return headers;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				try {
					String body = new String(response.data,
							HttpHeaderParser.parseCharset(response.headers, "utf-8"));
					return Response.success(new JSONObject(body),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				} catch (JSONException e) {
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(JSONObject response) {
				listener.onResponse(response);
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, bean.getReTryCount(), 1.0f));
		request.setShouldCache(false);
		mRequestQueue.add(request);
	}

	/**
	 * GET请求的参数拼在地址后；地址以 ? 或 &amp; 结尾时直接拼接
	 */
	private static String appendQuery(String url, HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		char last = url.charAt(url.length() - 1);
		String separator = (last == '?' || last == '&') ? "" : (url.contains("?") ? "&" : "?");
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(separator).append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "utf-8"));
				separator = "&";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
