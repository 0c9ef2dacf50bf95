/*
 * Called with a JSON object that maps each tested address to its measured time.
 */
package com.android.thinkive.framework.site.speed;

import org.json.JSONObject;

/**
 * 测速结果：{地址: 耗时}
 */
public interface SpeedPingListener {
	void onResponseSpeedTime(JSONObject result);
}
