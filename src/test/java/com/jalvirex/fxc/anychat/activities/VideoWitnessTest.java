/*
 * Drives the queue screen against a local HTTP queue server and a plain ServerSocket that accepts
 * the video connections. The screen polls the queue server and shows notices by queue position.
 * Once a place with a room string arrives, it connects, enters the room, waits for the seat, and
 * starts the witness session, reporting steps as step_desc. Tests answer polls one at a time
 * through answer and poll, advancing the main looper clock to trigger the next poll, and check
 * requests by substring with sent. The accept thread keeps the newest connection in link, so a
 * test can close it or see it closed.
 */
package com.jalvirex.fxc.anychat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.thinkive.framework.TestServer;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.jalvirex.account.v4.android.ui.WebScreen;
import com.jalvirex.anychat.R;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.TKOpenLoginStateListener;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The queue screen against a queue server and a video server on 127.0.0.1, and the witness
 * session it hands over to.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWitnessTest {
    /**
     * The queue server whose reply the tests set before each poll and whose requests they read as
     * strings.
     */
    private TestServer queue;
    private ServerSocket video;
    /**
     * Written by the accept thread and read by the test thread, hence volatile; it holds only the
     * newest accepted connection.
     */
    private volatile Socket link;
    private AnyChatApplyWitnessActivity screen;

    @Before
    public void servers() throws Exception {
        queue = new TestServer();
        // Port 0 picks a free port, which open passes to the screen.
        video = new ServerSocket(0);
        new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // accept throws once video is closed, which ends this loop and the thread.
                        link = video.accept();
                    }
                } catch (Exception closed) {
                }
            }
        }.start();
    }

    @After
    public void stop() throws Exception {
        queue.stop();
        // Closing a socket that a test already closed has no further effect.
        video.close();
    }

    private AnyChatApplyWitnessActivity open() {
        IntentTransformer transformer = new IntentTransformer();
        transformer.setUrl(queue.url("/q"));
        // The user id, like the channel parameter below, is expected in the first queue request.
        transformer.setUserId("u1");
        transformer.setServiceTipString("客服");
        // The service tip is the name shown on both screens, and with hang-up set to "1" the
        // session is expected to show its hang-up button.
        transformer.setIsShowHangUp("1");
        // The transformer's video server wins over the host and port of the room string.
        transformer.setVideoServerIP("127.0.0.1");
        transformer.setVideoServerPort(String.valueOf(video.getLocalPort()));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channel", "app");
        screen = Robolectric.buildActivity(AnyChatApplyWitnessActivity.class, new Intent()
                .putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer)
                .putExtra("intent_all_params", params)).setup().get();
        return screen;
    }

    /**
     * queue_location carries either the position or a negative status, and server_roomNo carries
     * the room string, which is empty while the user is still queuing.
     */
    private static String place(String queueLocation, String room) {
        return "{\"error_no\":\"0\",\"results\":[{\"staff_exist\":\"true\",\"queue_location\":\""
                + queueLocation + "\",\"server_roomNo\":\"" + room + "\"}]}";
    }

    private String notice() {
        return ((TextView) screen.findViewById(R.id.fxc_kh_two_way_video_notice)).getText().toString();
    }

    /**
     * Answers the next poll (200 ms after opening, then 4 s after the last reply) with the reply:
     * moves the clock on by 4 s until a new request comes, as the last reply may still be on its way.
     */
    private void answer(String reply) throws Exception {
        // The count is taken before the reply is set, so only a request made after this point ends
        // the wait.
        final int sent = queue.requests.size();
        queue.reply = reply.getBytes("UTF-8");
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (queue.requests.size() > sent) {
                    return true;
                }
                // Advancing by the 4 s poll gap lets the screen post its next poll.
                ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
                return false;
            }
        });
    }

    /** Answers the next poll, and waits for the notice to show the text. */
    private void poll(String reply, final String notice) throws Exception {
        answer(reply);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends on the first match, so a notice already showing the text passes as
                // soon as the request is seen.
                return notice.equals(notice());
            }
        });
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        TestServer.waitFor(condition);
    }

    private Callable<Boolean> finishing() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }

    /**
     * Matches any recorded request that contains the substring, whatever its order.
     */
    private boolean sent(String part) {
        for (String request : queue.requests) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void queueNoticesAndHoldDown() throws Exception {
        TestServer.loadConfig("{\"system\":{\"FXC.QueueLimitCount\":\"3\"}}");
        open();
        assertEquals("客服", ((TextView) screen.findViewById(R.id.fxc_kh_apply_cs_name)).getText());
        // Position 5 is above the limit of 3 and shows the general waiting notice, while position
        // 2 below it shows the number.
        poll(place("5", ""), "工作人员正在快马加鞭赶来，请耐心等待……");
        String first = queue.requests.get(0);
        assertTrue(first, first.contains("funcNo=501301") && first.contains("user_id=u1")
                && first.contains("level=0") && first.contains("origin=1") && first.contains("channel=app"));
        poll(place("2", ""), "您当前排在第2位");
        // The notice already reads position 2, so this check passes as soon as the request
        // arrives.
        poll(place("3", ""), "您当前排在第2位");
        // The positions -999 and -1 give the busy and waiting-for-confirmation notices, and a
        // reply with no staff hides the wait notice.
        poll(place("-999", ""), "客服繁忙,请稍后...");
        poll(place("-1", ""), "正在等待客服确认,请稍后...");
        poll("{\"error_no\":\"0\",\"results\":[{\"staff_exist\":\"false\"}]}", "客服可能不在线上，建议稍后尝试");
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.fxc_kh_apply_wait_notice).getVisibility());

        // Hold down finishes the screen at once, and a 501302 request follows.
        screen.findViewById(R.id.fxc_kh_two_way_hold_down).performClick();
        assertTrue(screen.isFinishing());
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent("funcNo=501302");
            }
        });
        // Three core SDK option values are read back after the screen has run.
        assertEquals(480, AnyChatCoreSDK.GetSDKOptionInt(38));
        assertEquals(640, AnyChatCoreSDK.GetSDKOptionInt(39));
        assertEquals(30, AnyChatCoreSDK.GetSDKOptionInt(32));
    }

    /** Matches, connects, logs in, enters room 123 and hands over to the witness session. */
    private AnyChatVideoWitnessActivity matched(boolean seatWaitsInRoom) throws Exception {
        open();
        final AnyChatCoreSDK sdk = AnyChatCoreSDK.getInstance(RuntimeEnvironment.getApplication());
        // With seatWaitsInRoom set, the seat joins before the match reply arrives; otherwise it
        // joins only after the waiting notice shows.
        if (seatWaitsInRoom) {
            sdk.onServerUserAtRoom(123, 9, true);
        }
        // Position 0 with a room string is the match, and the last part, 123, is the room the seat
        // is reported in.
        answer(place("0", "video.invalid:1:123"));
        if (!seatWaitsInRoom) {
            until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "正在等待客服进入视频，请稍后...".equals(notice());
                }
            });
            sdk.onServerUserAtRoom(123, 9, true);
        }
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The witness screen must be started and step 8 reported, with steps 1, 4 and 6
                // reported along the way.
                return shadowOf(screen).peekNextStartedActivity() != null && sent("step_desc=8");
            }
        });
        assertTrue(sent("step_desc=1") && sent("step_desc=4") && sent("step_desc=6"));
        Intent witness = shadowOf(screen).getNextStartedActivity();
        IntentTransformer handed = (IntentTransformer) witness.getSerializableExtra(BaseConstant.INTENT_TRANS_PARAMS);
        // The handed-over parameters carry seat 9 from the room event and the room number as the
        // custom id.
        assertEquals(9, handed.getSeatId());
        assertEquals("123", handed.getCustomId());
        assertTrue(screen.isFinishing());
        return Robolectric.buildActivity(AnyChatVideoWitnessActivity.class, witness).setup().get();
    }

    @Test
    public void witnessSessionEndsWhenTheSeatLeavesOrTheLinkCloses() throws Exception {
        AnyChatVideoWitnessActivity session = matched(false);
        assertEquals("客服", ((TextView) session.findViewById(R.id.fxc_kh_witness_title)).getText());
        assertEquals(View.VISIBLE, session.findViewById(R.id.fxc_kh_witness_hang_up).getVisibility());
        // The seat leaving room 123 ends the session with the seat-left tip.
        AnyChatCoreSDK.getInstance(session).onServerUserAtRoom(123, 9, false);
        assertEquals("坐席已离开房间，视频见证结束", WebScreen.tip());
        assertTrue(session.isFinishing());

        session = matched(true);
        // Closing the server side of the newest connection must end the session with the
        // disconnect tip.
        link.close();
        final AnyChatVideoWitnessActivity closing = session;
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closing.isFinishing();
            }
        });
        assertEquals("网络连接断开，请您重新发起视频见证", WebScreen.tip());

        session = matched(true);
        // Back ends the session and closes its connection, so a read on the server side returns
        // -1.
        session.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(session.isFinishing());
        assertEquals(-1, link.getInputStream().read());
    }

    @Test
    public void failuresCloseTheQueueScreen() throws Exception {
        open();
        // "abc:1" cannot be parsed into a room, so the screen closes with the parse tip.
        answer(place("0", "abc:1"));
        until(finishing());
        assertEquals("房间号解析异常,请重新发起见证!", WebScreen.tip());

        open();
        poll(place("0", "video.invalid:1:77"), "正在等待客服进入视频，请稍后...");
        // Advancing by WAIT_SEAT_TIMEOUT with no seat in room 77 closes the screen with the
        // seat-missing tip.
        ShadowLooper.idleMainLooper(AnyChatApplyWitnessActivity.WAIT_SEAT_TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals("客服未进入房间，请稍后再试", WebScreen.tip());
        assertTrue(screen.isFinishing());

        open();
        // With the video server closed the connection fails, the screen closes with the connect
        // tip, and step 3 is reported.
        video.close();
        answer(place("0", "video.invalid:1:7"));
        until(finishing());
        assertEquals("连接视频服务器失败,请稍后重试!", WebScreen.tip());
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent("step_desc=3");
            }
        });

        final String[] timedOut = new String[1];
        // The listener returns true; error_no -999 must reach it as a login timeout carrying the
        // queue url.
        TKOpenLoginStateListener listener = new TKOpenLoginStateListener() {
            @Override
            public boolean onLoginTimeout(Context context, String url) {
                timedOut[0] = url;
                return true;
            }
        };
        TKOpenPluginManager.addLoginStateListeners(listener);
        open();
        answer("{\"error_no\":\"-999\"}");
        until(finishing());
        assertEquals(queue.url("/q"), timedOut[0]);
        // The login-state listener list is static, so the listener is removed again.
        TKOpenPluginManager.removeLoginStateListeners(listener);

        open();
        // error_no -1 shows its error_info as the tip and closes the screen.
        answer("{\"error_no\":\"-1\",\"error_info\":\"排队已满\"}");
        until(finishing());
        assertEquals("排队已满", WebScreen.tip());
    }
}
