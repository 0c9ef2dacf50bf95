/*
 * Volley request that sends a JSON object's entries as form parameters and parses the response
 * body into a JSONObject. The constructor sets a 30-second policy with no retries and turns off
 * caching. getParams flattens the parameter object into a string map, and getHeaders adds a
 * charset header taken from system config. parseNetworkResponse hands the raw bytes to
 * getRealString, which inflates them when they begin with the gzip magic bytes and otherwise
 * decodes them with the response charset. A body that cannot be parsed becomes a ParseError for
 * the error listener.
 */
package com.android.thinkive.framework.util.logger;

import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json请求，支持gzip压缩的响应
 * 
 */
public class LogJsonRequest extends Request<JSONObject> {
	/**
	 * Fallback charset, used both for the request charset header and for decoding uncompressed
	 * responses whose Content-Type names no charset.
	 */
	protected static String DEFAULT_CHARSET = "utf-8";
	/**
	 * The two gzip magic bytes read as one big-endian value; it is compared with getShort of the
	 * first two body bytes.
	 */
	protected static final int GZIP_RESPONSE_BODY_HEADER = 0x1f8b;
	/**
	 *  默认超时时间
	 */
	protected static final int TIMEOUT = 30 * 1000;

	private Response.Listener<JSONObject> mListener;
	private final JSONObject mParam;
	private RetryPolicy mRetryPolicy;
	private int requestMethod;
	private String mUrl;

	/**
	 * 创建一个JSON请求.
	 * 
	 * @param url
	 *            URL of the request to make
	 * @param param
	 *            要传送的json参数
	 * @param listener
	 *            Listener to receive the JSON response
	 * @param errorListener
	 *            返回错误结果
	 */
	@Deprecated
	public LogJsonRequest(String url, JSONObject param,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Older form of the constructor that always uses POST.
		this(url, Method.POST, param, listener, errorListener);
	}

	public LogJsonRequest(String url, int method, JSONObject param,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		requestMethod = method;
		mUrl = url;
		mListener = listener;
		mParam = param;
		// Initial timeout 30 s, zero retries and backoff multiplier 1.0, so a timed-out request
		// fails at once instead of being sent again.
		mRetryPolicy = new DefaultRetryPolicy(TIMEOUT, 0, 1.0f);
		this.setRetryPolicy(mRetryPolicy);
		// Responses are never stored in or served from Volley's cache.
		setShouldCache(false);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse networkResponse) {
		Response<JSONObject> response;
		try {
			// 判断返回结果是否为gzip压缩格式
			String jsonStr = getRealString(networkResponse);

			// An empty or cut-off string from getRealString makes the JSONObject constructor
			// throw, and the catch below turns that into a ParseError.
			response = Response.success(new JSONObject(jsonStr),
					HttpHeaderParser.parseCacheHeaders(networkResponse));
		} catch (JSONException e) {
			e.printStackTrace();
			response = Response.error(new ParseError(e));
		}
		return response;
	}

	@Override
	protected void deliverResponse(JSONObject jsonObject) {
		if (mListener != null) {
			mListener.onResponse(jsonObject);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	@Override
	public Priority getPriority() {
		return super.getPriority();
	}

	/**
	 * 传递发送的参数，值由Volley在组装请求体时进行URL编码
	 * 
	 * @throws com.android.volley.AuthFailureError
	 * @return 参数表
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		HashMap<String, String> params = new HashMap<String, String>();
		// Each key becomes one entry. A key whose value getString cannot read is skipped after its
		// stack trace is printed, so the map may hold fewer entries than mParam.
		Iterator<String> itr = mParam.keys();
		while (itr.hasNext()) {
			String param = itr.next();
			try {
				String value = "";
				if (mParam.getString(param) != null) {
					value = mParam.getString(param);
				}
				params.put(param, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Volley's default is an immutable empty map, so it is replaced with a HashMap before any
		// put.
		Map<String, String> headers = super.getHeaders();

		if (headers == null
				|| headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}

		// A configured system charset wins; an empty or missing value falls back to utf-8.
		String charset = ConfigManager.getInstance().getSystemConfigValue(
				"charset");
		if (TextUtils.isEmpty(charset)) {
			headers.put("charset", DEFAULT_CHARSET);

		} else {
			headers.put("charset", charset);

		}


		return headers;
	}

	private int getShort(byte[] data) {
		// The low byte is masked to 0..255 while the high byte stays signed; for the gzip match
		// that cannot matter because 0x1f is positive. Example: bytes 0x1f and 0x8b give 0x1f00 |
		// 0x8b = 0x1f8b.
		return (data[0] << 8) | (data[1] & 0xff);
	}

	private String getRealString(NetworkResponse networkResponse) {
		byte[] data = networkResponse.data;
		boolean isGzip = false;

		if (getShort(data) == GZIP_RESPONSE_BODY_HEADER) {
			isGzip = true;
		}
		StringBuilder sb = new StringBuilder();
		try {
			if (isGzip) {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				InputStream is = new GZIPInputStream(bis);

				// Lines are joined without their line breaks, which JSON parsing does not need.
				// This reader uses the platform default charset, not the header charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(
						is), 1024);
				String tempString = br.readLine();
				while (tempString != null) {
					sb.append(tempString);
					tempString = br.readLine();
				}
				is.close();
				br.close();
			} else {
				// Uncompressed bodies are decoded with the charset from the Content-Type header,
				// or utf-8 when none is given.
				return new String(data, HttpHeaderParser.parseCharset(
						networkResponse.headers, DEFAULT_CHARSET));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a failed inflate this returns whatever was read so far, which may be empty.
		return sb.toString();
	}
}
