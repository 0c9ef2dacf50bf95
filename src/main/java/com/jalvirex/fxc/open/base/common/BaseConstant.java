/*
 * Shared keys and values for the open-account module: intent extra names, upload type codes, a
 * config key, module names, skin names, the skin cache key and main activity class names. The
 * fields without final are plain statics and can be reassigned at run time.
 */
package com.jalvirex.fxc.open.base.common;

public class BaseConstant {
	public static final String IS_TAKE = "IS_TAKE";
	public static final String IS_ALBUM = "IS_ALBUM";
	public static final String TARGET_URL = "url";
	public static final int UPLOAD_ID_TYPE_H5 = 0;
	public static final int UPLOAD_ID_TYPE_NATIVE = 1;
	@Deprecated
	public static final String KEY_UPLOAD_ID_TYPE = "upload_id_type";

	public static final String CONFIG_CANCEL_ON_SSLERROR = "FXC.CancelOnSslError";

	public static String EXTRA_MODULE_NAME = "moduleName";

	/**
	 * 开户逻辑对应的 moduleName 名称
	 */
	public static String OPEN_MODEL_NAME = "open";

	public static String YGT_MODEL_NAME = "ygt";

	public static final String SKIN_NAME_DAY = "";
	public static final String SKIN_NAME_NIGHT = "night";

	/**
	 * 缓存key, 记录当前皮肤
	 */
	public static final String CACHE_KEY_SKIN_NAME = "open_skin_name";

	@Deprecated
	public static final String OPEN_MAIN_ACTIVITY = "com.jalvirex.android.ui.OpenMainActivity";

	/**
	 * TKOpenPluginManager.start tries this class first and falls back to OPEN_MAIN_ACTIVITY only
	 * when it cannot be loaded.
	 */
	public static final String OPEN_MAIN_ACTIVITY_V4 = "com.jalvirex.account.v4.android.ui.OpenMainActivity";

	/**
	 * 传递参数KEY
	 */
	public static String INTENT_TRANS_PARAMS = "intent_trans_params";
}
