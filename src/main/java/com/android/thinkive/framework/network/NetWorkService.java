/*
 * Sends HTTP requests through one Volley queue. request builds a form or query-string request from
 * an HttpRequestBean, and uploadFile builds a multipart POST; both expect a JSON object reply.
 * Each JsonRequest reads the cookie stored for its server when it is built. Replies and errors
 * reach the ResponseListener through Volley's delivery on the main thread.
 */
package com.android.thinkive.framework.network;

import android.net.Uri;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.network.http.HttpRequestBean;
import com.android.thinkive.framework.network.http.RequestMethod;
import com.android.thinkive.framework.util.Log;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络服务：通过Volley发送HTTP请求（表单或文件上传），应答或错误在主线程交给监听器；按服务器保存cookie，随后发往该服务器的请求带上它
 */
public class NetWorkService {
	/**
	 * Initial socket timeout in milliseconds, 30 s.
	 */
	private static final int TIMEOUT = 30 * 1000;
	private static NetWorkService sInstance;
	private RequestQueue mRequestQueue;
	private HashMap<String, String> mCookies = new HashMap<String, String>();

	private NetWorkService() {
		// Needs ThinkiveInitializer.initialize to have run, because it takes the context from
		// there.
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

	public void request(HttpRequestBean bean, ResponseListener<JSONObject> listener) {
		// A null parameter map becomes empty, so the JsonRequest constructor can iterate it.
		HashMap<String, String> params = bean.getParam() == null
				? new HashMap<String, String>() : bean.getParam();
		String url = bean.getUrlAddress();
		int method = Request.Method.POST;
		// Any method other than GET, including null, is sent as POST.
		if (bean.getRequestMethod() == RequestMethod.GET) {
			method = Request.Method.GET;
			url = appendQuery(url, params);
		}
		Log.d("request url = " + url + " params = " + params);
		JsonRequest request = new JsonRequest(method, url, params, listener);
		// With a backoff multiplier of 1.0, Volley doubles the timeout on each retry; reTryCount 2
		// allows three attempts at 30 s, 60 s and 120 s.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, bean.getReTryCount(), 1.0f));
		mRequestQueue.add(request);
	}

	/**
	 * 以 multipart/form-data POST 一个文件（表单名 fileKey）和其余字段
	 */
	public void uploadFile(String url, HashMap<String, String> fields, String fileKey, File file,
			ResponseListener<JSONObject> listener) {
		// fields must not be null, because the JsonRequest constructor iterates it.
		JsonRequest request = new JsonRequest(Request.Method.POST, url, fields, listener);
		// Set before the request is queued, because Volley reads getBodyContentType and getBody
		// only when it sends the request.
		request.mFileKey = fileKey;
		request.mFile = file;
		// No retries, so a failed upload is never sent a second time.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		mRequestQueue.add(request);
	}

	/**
	 * JSON应答的请求：表单参数或 multipart 文件，带上该服务器的cookie
	 */
	private class JsonRequest extends Request<JSONObject> {
		/**
		 * Used both in the Content-Type header and between the parts of the body, so the two must
		 * match.
		 */
		private static final String BOUNDARY = "----thinkive-boundary";
		private final HashMap<String, String> mParams;
		private final ResponseListener<JSONObject> mListener;
		private final String mCookie;
		String mFileKey;
		File mFile;

		JsonRequest(int method, String url, HashMap<String, String> params,
				final ResponseListener<JSONObject> listener) {
			// Passes Volley's error to the listener unchanged; VolleyError is an Exception, so it
			// fits onErrorResponse.
			super(method, url, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listener.onErrorResponse(error);
				}
			});
			// 值为 null 的参数按空串发送
			mParams = new HashMap<String, String>();
			for (Map.Entry<String, String> param : params.entrySet()) {
				mParams.put(param.getKey(), param.getValue() == null ? "" : param.getValue());
			}
			mListener = listener;
			// The cookie is read once here, so a cookie stored after construction is not sent, not
			// even on retries.
			mCookie = getCookie(url);
			// Caching is off, so every request goes to the network.
			setShouldCache(false);
		}

		@Override
		protected Map<String, String> getParams() {
			// Volley form-encodes this map as the body when no file is attached.
			return mParams;
		}

		@Override
		public Map<String, String> getHeaders() {
			HashMap<String, String> headers = new HashMap<String, String>();
			// Sends no Cookie header until setCookie has stored one for this server.
			if (mCookie != null) {
				headers.put("Cookie", mCookie);
			}
			return headers;
		}

		@Override
		public String getBodyContentType() {
			return mFile == null ? super.getBodyContentType()
					: "multipart/form-data; boundary=" + BOUNDARY;
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			// Without a file, the body is the form-encoded parameters.
			if (mFile == null) {
				return super.getBody();
			}
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (Map.Entry<String, String> field : mParams.entrySet()) {
					// Writes one part per field. Names and values are written as they are, so a
					// quote or the boundary text inside them changes how the server splits the
					// parts.
					body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
							+ field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
				}
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + mFileKey
						+ "\"; filename=\"" + mFile.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// Reads the whole file into memory before sending, so body size equals file size
				// plus headers.
				FileInputStream in = new FileInputStream(mFile);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				in.close();
				// The closing boundary ends with "--", which marks the last part.
				body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				return body.toByteArray();
			} catch (IOException e) {
				// getBody may only throw AuthFailureError, so a file read failure is wrapped in it
				// and surfaces as a VolleyError.
				throw new AuthFailureError("读取上传文件失败", e);
			}
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			try {
				String body = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers, "utf-8"));
				return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			} catch (JSONException e) {
				// A body that is not a JSON object becomes a ParseError for the listener.
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(JSONObject response) {
			// Volley calls this on the main thread with its default delivery.
			mListener.onResponse(response);
		}
	}

	/**
	 * GET请求的参数拼在地址后；地址以 ? 或 &amp; 结尾时直接拼接
	 */
	private static String appendQuery(String url, HashMap<String, String> params) {
		// Builds the URL with its query; keys and values are URL-encoded in UTF-8.
		StringBuilder sb = new StringBuilder(url);
		// url must not be empty; charAt(-1) would throw StringIndexOutOfBoundsException.
		char last = url.charAt(url.length() - 1);
		// "a" gives "?", "a?x=1" gives "&", and "a?" or "a?x=1&" give "", so {q:"a b"} on "a"
		// yields "a?q=a+b".
		String separator = (last == '?' || last == '&') ? "" : (url.contains("?") ? "&" : "?");
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(separator).append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "utf-8"));
				// Every parameter after the first starts with "&".
				separator = "&";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
