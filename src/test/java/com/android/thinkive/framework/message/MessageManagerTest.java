/*
 * Checks that H5 messages sent through MessageManager.handlerH5Message come back as JSON replies
 * from the handler registered for their id. send builds a fresh activity for each call and parses
 * the reply. The tests cover version info, stored values read by key, and the error codes for
 * empty keys and unknown ids.
 */
package com.android.thinkive.framework.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Build;

import com.android.thinkive.framework.storage.DatabaseStorage;
import com.android.thinkive.framework.storage.MemoryStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * H5 messages dispatched by id through the handler table of the app started by its Application.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

	private JSONObject send(int msgId, String content) throws Exception {
		// A set-up activity gives the manager a real context under Robolectric.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String reply = MessageManager.getInstance(activity).handlerH5Message(activity,
				new AppMessage(msgId, new JSONObject(content)));
		return new JSONObject(reply);
	}

	@Test
	public void versionsAndSystemVersion() throws Exception {
		// 50010 reports native version 1.0 with serial number 1, and 50021 reports the system
		// version as the word Android followed by the release.
		JSONObject versions = send(50010, "{}").getJSONArray("results").getJSONObject(0);
		assertEquals("1.0", versions.getString("nativeVersion"));
		assertEquals(1, versions.getInt("nativeVersionSn"));
		assertEquals("Android " + Build.VERSION.RELEASE, send(50021, "{}")
				.getJSONArray("results").getJSONObject(0).getString("systemVersion"));
	}

	@Test
	public void memoryAndDatabaseValuesByKey() throws Exception {
		// Values saved as JSON text come back parsed under results[0].value, and a hit in memory
		// storage reports error_no 1.
		new MemoryStorage().saveData("user", "{\"name\":\"张三\"}");
		JSONObject memory = send(50041, "{\"key\":\"user\"}");
		assertEquals("1", memory.getString("error_no"));
		assertEquals("张三", memory.getJSONArray("results").getJSONObject(0)
				.getJSONObject("value").getString("name"));

		// Database storage takes the application context, and the stored array text comes back as
		// a two-element array.
		new DatabaseStorage(org.robolectric.RuntimeEnvironment.getApplication()).saveData("list", "[1,2]");
		JSONObject database = send(50043, "{\"key\":\"list\"}");
		assertEquals(2, database.getJSONArray("results").getJSONObject(0)
				.getJSONArray("value").length());
	}

	@Test
	public void emptyKeysAndUnknownIdsAreRefused() throws Exception {
		// An empty or missing key gets its own code for each message id, and an id with no handler
		// gets -1.
		assertEquals("-5004001", send(50041, "{\"key\":\"\"}").getString("error_no"));
		assertEquals("-5004201", send(50043, "{}").getString("error_no"));
		assertEquals("-1", send(12345, "{}").getString("error_no"));
	}
}
