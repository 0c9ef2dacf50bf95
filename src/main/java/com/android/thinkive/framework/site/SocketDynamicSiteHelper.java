/*
 * Keeps the socket server list current from a dynamic site service. getDynamicSiteInfo first
 * applies the JSON reply saved by an earlier call: initData parses it in parseContent, and
 * replaceSite writes it into the SocketAddressBean. Only then does it send a new HTTP GET (funcNo
 * 1108007), whose reply is just written to SharedPreferences. A fresh reply therefore takes effect
 * on the next call, not the current one. All of this state lives in the single shared instance.
 */
package com.android.thinkive.framework.site;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.config.SocketAddressBean;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ProtocolType;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpRequestBean;
import com.android.thinkive.framework.network.http.RequestMethod;
import com.android.thinkive.framework.site.GenericSiteBean.DynamicSite;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.RandomUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态站点更新帮助类
 * 
 */
public class SocketDynamicSiteHelper {
	/**
	 * Key in the "update_site" preferences file that holds the raw JSON of the last non-null
	 * 1108007 reply.
	 */
	private static final String SOCKET_SITE_INFO = "socket_site_info";
	private Context mContext;
	private SharedPreferences mSpref;
	private SocketAddressBean mSocketAddressBean;
	private GenericSiteBean mSiteBean;
	private HashMap<String, String> mParam;

	private SocketDynamicSiteHelper() {
	}

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile SocketDynamicSiteHelper sInstance;

	public static SocketDynamicSiteHelper getInstance() {
		if (sInstance == null) {
			synchronized (SocketDynamicSiteHelper.class) {
				if (sInstance == null)
					sInstance = new SocketDynamicSiteHelper();
			}
		}
		return sInstance;
	}

	/**
	 * 请求动态站点信息
	 */
	public void getDynamicSiteInfo() {
		// Context and preferences are fetched again on every call, so initData and the response
		// listener always use the current ones.
		mContext = ThinkiveInitializer.getInstance().getContext();
		mSpref = mContext.getSharedPreferences("update_site",
				Context.MODE_PRIVATE);
		// The parameter map is built only once and then reused, so changes made to it below last
		// across later calls.
		if (mParam == null) {
			mParam = new HashMap<String, String>();
			mParam.put("funcNo", "1108007");
			mParam.put("soft_no", mContext.getPackageName());
			mParam.put("protocol", "socket");
		}
		mSocketAddressBean = ConfigManager.getInstance()
				.getSocketAddressBean();
		if (mSocketAddressBean != null) {
			// Runs before the request is sent, so it applies the reply stored by an earlier call;
			// the first call after install has nothing saved and changes nothing.
			initData();
			String dynamicUrl = mSocketAddressBean.getUpdateUrl();
			if (TextUtils.isEmpty(dynamicUrl)) {
				Log.i("socket 没有配置动态站点地址！！！");
			} else {
				// If the configured URL already carries soft_no, the parameter is removed so it is
				// not sent twice. Because mParam is reused, it stays removed for every later call.
				if (dynamicUrl.contains("soft_no=")) {
					mParam.remove("soft_no");
					dynamicUrl = dynamicUrl + "&";
				}
				HttpRequestBean requestBean = new HttpRequestBean();
				requestBean.setParam(mParam);
				requestBean.setUrlAddress(dynamicUrl);
				requestBean.setRequestMethod(RequestMethod.GET);
				requestBean.setProtocolType(ProtocolType.HTTP);
				// No retries; a failed request only reaches onErrorResponse, and the cached reply
				// stays as it was.
				requestBean.setReTryCount(0);

				NetWorkService.getInstance().request(requestBean,
						new ResponseListener<JSONObject>() {

							@Override
							public void onResponse(JSONObject jsonObject) {
								if (jsonObject == null
										|| TextUtils.isEmpty(jsonObject
												.toString())) {
									Log.d("socket 1108007 request response content = null!");
								} else {
									Log.d("socket funcNo 1108007 response content = "
											+ jsonObject.toString());
									// commit() writes synchronously and replaces the previous
									// reply. A reply is saved whatever its error_no, because
									// nothing checks it here.
									mSpref.edit()
											.putString(SOCKET_SITE_INFO,
													jsonObject.toString())
											.commit();
								}
							}

							@Override
							public void onErrorResponse(Exception error) {
								error.printStackTrace();
							}
						});

			}

		}
	}

	private void initData() {
		// An empty or missing entry means nothing has been cached yet, and the current server list
		// is left untouched.
		String siteInfo = mSpref.getString(SOCKET_SITE_INFO, "");
		if (!TextUtils.isEmpty(siteInfo)) {
			try {
				JSONObject jsonObject = new JSONObject(siteInfo);
				parseContent(jsonObject);
				// Runs only if the saved text parsed as JSON; a JSONException skips both the parse
				// and the replacement.
				replaceSite();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new GenericSiteBean from the reply. Missing string fields come back from optString
	 * as "", never null.
	 */
	private void parseContent(JSONObject jsonObject) {
		if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())) {
			Log.d("1108007 request response content = null!");
		} else {
			mSiteBean = new GenericSiteBean();
			String error_no = jsonObject.optString("error_no");
			mSiteBean.setError_no(error_no);
			String error_info = jsonObject.optString("error_info");
			mSiteBean.setError_info(error_info);
			// results are read only when dsName is present. Otherwise mSiteBean gets no results
			// and replaceSite returns without changes.
			JSONArray dsName = jsonObject.optJSONArray("dsName");
			if (dsName != null) {
				ArrayList<String> dsNameList = new ArrayList<String>();
				for (int i = 0; i < dsName.length(); i++) {
					dsNameList.add(dsName.optString(i));
				}
				mSiteBean.setDsName(dsNameList);

				JSONArray resultsArray = jsonObject.optJSONArray("results");
				if (resultsArray != null) {
					DynamicSite site;
					ArrayList<DynamicSite> siteList = new ArrayList<DynamicSite>();
					for (int i = 0; i < resultsArray.length(); i++) {
						JSONObject siteObject = resultsArray.optJSONObject(i);
						site = new DynamicSite();
						site.setDescription(siteObject
								.optString("description"));
						site.setProtocol(siteObject.optString("protocol"));
						site.setRoomState(siteObject.optString("room_state"));
						site.setRoomDescription(siteObject
								.optString("room_description"));
						site.setServerRoom(siteObject.optString("server_room"));
						site.setServerName(siteObject.optString("server_name"));
						site.setServerDomain(siteObject
								.optString("server_domain"));
						site.setServerIp(siteObject.optString("server_ip"));
						siteList.add(site);
					}
					mSiteBean.setResults(siteList);
				}
			}
		}
	}

	/**
	 * 用动态站点替换本地站点
	 */
	private void replaceSite() {
		// Returns early when there are no results, so an empty reply never clears the existing
		// server list.
		ArrayList<DynamicSite> siteList = mSiteBean.getResults();
		if (siteList == null || mSocketAddressBean == null
				|| siteList.size() == 0) {
			return;
		}
		DynamicSite site;
		ArrayList<AddressConfigBean> serverList = new ArrayList<AddressConfigBean>();
		String speedPath = mSocketAddressBean.getSpeedUrl();
		for (int i = 0; i < siteList.size(); i++) {
			site = siteList.get(i);
			// A locally configured entry with the same server name supplies the route flag and
			// socket type; without one, those keep the defaults of a new AddressConfigBean.
			AddressConfigBean localAddressConfigBean = ConfigManager
					.getInstance().getAddressConfigBean(site.getServerName());
			AddressConfigBean addressConfigBean = new AddressConfigBean();
			addressConfigBean.setName(site.getServerName());
			if (localAddressConfigBean != null) {
				addressConfigBean.setRoute(localAddressConfigBean.isRoute());
				addressConfigBean.setSocketType(localAddressConfigBean
						.getSocketType());
			}
			addressConfigBean.setDomainList(FormatUtil.getAddressList(site
					.getServerDomain()));
			addressConfigBean.setIpList(FormatUtil.getAddressList(site
					.getServerIp()));
			// Domains are placed before IPs in the candidate list. For example, one domain and two
			// IPs give three values.
			ArrayList<String> value = new ArrayList<String>();
			value.addAll(addressConfigBean.getDomainList());
			value.addAll(addressConfigBean.getIpList());
			addressConfigBean.setValue(value);
			addressConfigBean.setDescription(site.getDescription());
			addressConfigBean.setSpeedPath(speedPath);
			// Picks the priority address at the index RandomUtil.getRandom(value.size()) returns.
			// With no addresses, no priority value is set.
			if (value.size() > 0) {
				int random = RandomUtil.getRandom(value.size());
				addressConfigBean.setPriorityValue(value.get(random));
			}
			serverList.add(addressConfigBean);
		}
		// The whole list is replaced, so servers missing from the dynamic reply drop out of the
		// socket configuration.
		mSocketAddressBean.setServerList(serverList);
	}

	/**
	 * 随机设置优先站点
	 */
	private void setPrioritySite(AddressConfigBean addressConfigBean) {
		int random = RandomUtil.getRandom(addressConfigBean.getValue().size());
		addressConfigBean.setPriorityValue(addressConfigBean.getValue().get(
				random));
	}
}
