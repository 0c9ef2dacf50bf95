/*
 * Checks message 60026. It validates seven required fields, stores the server url, asks for the
 * microphone, and then opens the one-way video screen showing the question words.
 */
package com.jalvirex.account.v4.android.message.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.android.thinkive.framework.storage.MemoryStorage;
import com.jalvirex.account.v4.android.ui.OpenMainActivity;
import com.jalvirex.account.v4.android.ui.WebScreen;
import com.jalvirex.fxc.open.base.R;
import com.jalvirex.onewayvideo.SmartVideoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Message60026Test {
    /**
     * Order matters here: the field at index i is answered with error code -600260 followed by
     * i+1.
     */
    private static final String[] FIELDS = { "url", "requestParam", "questionWords", "senseTimeKey",
            "senseTimeSecret", "aliYunKey", "aliYunToken" };

    private static JSONObject request() throws Exception {
        JSONObject request = new JSONObject();
        for (String field : FIELDS) {
            request.put(field, field + "-value");
        }
        // Every field first gets "<name>-value", then url and questionWords are replaced with a
        // loopback address and the question text.
        return request.put("url", "http://127.0.0.1:1/servlet/json").put("questionWords", "您是否自愿开户？");
    }

    @Test
    public void oneWayVideoOpensWithTheQuestionWords() throws Exception {
        OpenMainActivity page = WebScreen.open().get();
        // Answers the screen's startup permission request, with both permissions granted, before
        // any message is sent.
        page.onRequestPermissionsResult(1001, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE }, new int[] { 0, 0 });
        // Removing url (i = 0) must give -6002601 and removing aliYunToken (i = 6) must give
        // -6002607, each with the field name in the tip.
        for (int i = 0; i < FIELDS.length; i++) {
            JSONObject request = request();
            request.remove(FIELDS[i]);
            assertEquals("-600260" + (i + 1), WebScreen.call(page, 60026, request.toString()).getString("error_no"));
            assertEquals(FIELDS[i] + "不能为空", WebScreen.tip());
        }

        assertEquals("1", WebScreen.call(page, 60026, request().toString()).getString("error_no"));
        // A fresh MemoryStorage reads the stored url, so its data is shared across instances.
        assertEquals("http://127.0.0.1:1/servlet/json", new MemoryStorage().loadData("serverUrl"));
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[2]);
        // Denying only the third permission, the microphone, must give the microphone tip.
        page.onRequestPermissionsResult(1001, asked, new int[] { 0, 0, -1 });
        assertEquals("麦克风权限已被禁用，无法使用视频录制功能", WebScreen.tip());

        // With all asked permissions granted, the same request starts the video activity, which is
        // then built from that Intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        WebScreen.call(page, 60026, request().toString());
        Intent intent = shadowOf(page).getNextStartedActivity();
        SmartVideoActivity video = Robolectric.buildActivity(SmartVideoActivity.class, intent).setup().get();
        assertEquals("您是否自愿开户？",
                ((TextView) video.findViewById(R.id.fxc_kh_smart_video_question)).getText().toString());
        // Back on the video screen must finish it directly.
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }
}
