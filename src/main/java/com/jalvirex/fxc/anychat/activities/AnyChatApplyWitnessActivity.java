/*
 * Queues the user for a video witness session and, once a seat is matched, joins the video room
 * before handing over to AnyChatVideoWitnessActivity. A handler-driven loop sends an apply
 * request, shows queue position or seat status from each reply, and schedules the next poll. A
 * reply with queue_location 0 ends the loop by setting hasMatched and connects the video SDK to
 * the host, port and room from server_roomNo. The SDK callbacks then run connect, login and enter
 * room in that order; the first user found in the room is taken as the seat. Leaving through the
 * hold-down button or the back key sends a cancel request and releases the SDK.
 */
package com.jalvirex.fxc.anychat.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.jalvirex.anychat.R;
import com.jalvirex.fxc.anychat.constants.AnyChatConfigEntity;
import com.jalvirex.fxc.anychat.constants.AnyChatConfigService;
import com.jalvirex.fxc.anychat.constants.AnyChatConstantSetting;
import com.jalvirex.fxc.anychat.requests.ApplyVideoRequest;
import com.jalvirex.fxc.anychat.requests.CancelQueueRequest;
import com.jalvirex.fxc.anychat.requests.RecordStepRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnyChatApplyWitnessActivity extends OpenAcBaseActivity implements AnyChatBaseEvent {
    private TextView holdDown;
    private TextView seatStateNotice;
    private OpenPhotoView photoView;
    private AnyChatCoreSDK mVideoSDK;
    /**
     * Set only in gotoWitness, to the first online user id found in the room.
     */
    private int mSeatId = 0;
    private String customId;
    /**
     * Delay in milliseconds after entering a room with no one in it before MSG_WAIT_SEAT_TIMEOUT
     * ends the activity; OnAnyChatUserAtRoomMessage removes that message when a user arrives.
     */
    public  static final int WAIT_SEAT_TIMEOUT=21000;
    private TextView tv_securitiesName;
    private PowerManager.WakeLock wakeLock;
    /**
     * Read from the "intent_all_params" extra and null when that extra is absent; both apply and
     * cancel requests merge it into their parameters.
     */
    private HashMap<String, String> queueParams;
    /**
     * Set just before each apply request; onSendApplyResult subtracts it from responseTimeStamp to
     * get the request duration that spaces the next poll.
     */
    long requestTimeStamp;
    long responseTimeStamp;
    private TextView apply_wait_notice;

    /**
     * Message codes handled by mHandler: a poll sends an apply request, a timeout gives up on the
     * seat.
     */
    static final int MSG_POLLING = 51;
    static final int MSG_WAIT_SEAT_TIMEOUT = 52;
    static final long POLLING_PERIOD = 1000 * 4;
    /**
     * Takes the queue position as its single argument, e.g. 3 gives "您当前排在第3位".
     */
    private static String NOTICE_APPLY_POSITION = "您当前排在第%s位";
    /**
     * Default label for the service side; initData replaces it when the transformer supplies one,
     * before any text is formatted with it.
     */
    private String serviceTipName = "坐席";

    /**
     * Each template passed here has one %s, which receives serviceTipName; with the default label,
     * "%s繁忙,请稍后..." becomes "坐席繁忙,请稍后...".
     */
    private String formatWithServiceTip(String formatStr) {
        return String.format(formatStr, serviceTipName);
    }

    /**
     * Checked by the MSG_POLLING branch so that a poll still queued when a match arrives sends no
     * further apply request.
     */
    boolean hasMatched = false; //已匹配，进入视频房间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasMatched = false;
        // The first poll runs 200 ms later, through the same handler path as every later poll.
        startPolling();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_activity_apply_witness;
    }

    @Override
    protected void findViews() {
        holdDown = findViewById(R.id.fxc_kh_two_way_hold_down);
        seatStateNotice = findViewById(R.id.fxc_kh_two_way_video_notice);
        photoView = findViewById(R.id.fxc_kh_apply_surface);
        tv_securitiesName = findViewById(R.id.fxc_kh_apply_cs_name);
        apply_wait_notice = findViewById(R.id.fxc_kh_apply_wait_notice);
    }

    @Override
    protected void setListeners() {
        holdDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is sent before the SDK is released and the activity finishes; its reply
                // is only logged.
                cancelQueueRequest();
                finishWithVideo();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        //获取电源锁，保持屏幕常亮
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "SingleWayVideoActivity");

        // Unchecked cast of the serializable extra; a null result is tolerated by both request
        // builders.
        queueParams = (HashMap<String, String>) getIntent().getSerializableExtra("intent_all_params");
        if (transformer.getServiceTipString() != null) {
            serviceTipName = transformer.getServiceTipString();
        }
        // Runs after serviceTipName is resolved; initSDK needs the transformer's app id.
        initSDK();
    }

    @Override
    protected void initViews() {
        //设置本地视频显示
        photoView.setCamera_Orientation(OpenPhotoView.FRONT_CAMERA);
        seatStateNotice.setText(formatWithServiceTip("正在为您连接%s,请耐心等候..."));
        tv_securitiesName.setText(serviceTipName);
        if (!TextUtils.isEmpty(transformer.getCustomTitleName())) {
            tv_securitiesName.setText(transformer.getCustomTitleName());
        }
    }


    private void initSDK() {
        // SDK初始化
        mVideoSDK = AnyChatCoreSDK.getInstance(this);
        // Registers this activity for the SDK's base events, so the connect, login, enter-room and
        // user callbacks below arrive here.
        mVideoSDK.SetBaseEvent(this);
        mVideoSDK.mSensorHelper.InitSensor(this);
        // 读取SDK配置
        AnyChatConfigEntity config = AnyChatConfigService.initConfig();
        if (config.useARMv6Lib != 0) {
            // Set before InitSDK only when the config asks for it; the app id option and the
            // constant settings are applied after InitSDK.
            AnyChatCoreSDK.SetSDKOptionInt(17, 1);
        }
        // 初始化SDK
        mVideoSDK.InitSDK(Build.VERSION.SDK_INT, 0);
        if (!TextUtils.isEmpty(transformer.getAppId())) {
            // 设置应用ID
            AnyChatCoreSDK.SetSDKOptionString(300, transformer.getAppId());
        }
        AnyChatConstantSetting.SDKOptionConfig();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the release in onStop.
        wakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera preview is closed while stopped and started again in onRestart.
        photoView.close();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        photoView.startPreView();
    }

    private void startPolling() {
        // Posts a runnable that sends MSG_POLLING rather than calling sendApplyRequest directly,
        // so the hasMatched check in the handler also covers the first poll.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_POLLING);
            }
        }, 200);
    }

    /**
     * 发送视频见证请求。
     */
    public void sendApplyRequest() {
        MyLogger.e("asos", "发送见证请求");
        // Order sets precedence: queueParams override keys from the base map, then non-empty
        // transformer values override both; for example a user_id in queueParams is replaced by
        // transformer.getUserId() when that is not empty.
        final HashMap<String, String> parameter = transformer.createParameterMap();
        if (queueParams != null) {
            parameter.putAll(queueParams);
        }
        if (!TextUtils.isEmpty(transformer.getUserId())) {
            parameter.put("user_id", transformer.getUserId());
        }
        if (!TextUtils.isEmpty(transformer.getOrgId())) {
            parameter.put("branch_id", transformer.getOrgId());
        }
        // A default of "0" is written only when the transformer's level is empty; this method
        // never puts a non-empty level itself. origin below follows the same rule with "1".
        if (TextUtils.isEmpty(transformer.getLevel())) {
            parameter.put("level", "0");
        }
        if (!TextUtils.isEmpty(transformer.getUserName())) {
            parameter.put("user_name", transformer.getUserName());
        }
        if (TextUtils.isEmpty(transformer.getOrigin())) {
            parameter.put("origin", "1");
        }
        if (!TextUtils.isEmpty(transformer.getBizType())) {
            parameter.put("biz_type", transformer.getBizType());
        }
        requestTimeStamp = System.currentTimeMillis();
        this.startTask(new ApplyVideoRequest(parameter, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(Exception exception) {
                // A network error finishes the activity; no next poll is scheduled, so the loop
                // stops.
                Common.tips(AnyChatApplyWitnessActivity.this, "网络异常了，请检查网络后重试！");
                finish();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // A reply without error_no reads as -1 and takes the generic error branch.
                int errorCode = jsonObject.optInt("error_no", -1);
                if (0 == errorCode) {
                    onSendApplyResult(jsonObject);
                } else if (-999 == errorCode) {
                    // 登录超时
                    boolean isHandledCallback = TKOpenPluginManager._notifyLoginTimeout(AnyChatApplyWitnessActivity.this, transformer.getUrl());
                    if (!isHandledCallback) {
                        String message = jsonObject.optString("error_info", "您还未登录");
                        Common.tips(AnyChatApplyWitnessActivity.this, message);
                    }
                    finish();
                } else {
                    String message = jsonObject.optString("error_info", "501301:服务器异常了，请稍后重试！");
                    Common.tips(AnyChatApplyWitnessActivity.this, message);
                    finish();
                }
            }
        }));
    }


    /**
     * Only results[0] is read. Every branch that keeps waiting calls postQueueRequest with the
     * measured duration; the match branch and the error branches do not, so matching or failing
     * ends the poll loop.
     */
    private void onSendApplyResult(JSONObject jsonObject) {
        responseTimeStamp = System.currentTimeMillis();
        long stickStamp = responseTimeStamp - requestTimeStamp;
        MyLogger.e("asos", "当次请求耗时 ："+stickStamp+"ms");
        try {
            JSONObject targetObj = jsonObject.getJSONArray("results").getJSONObject(0);
            final String staff_exist = targetObj.optString("staff_exist", "false");
            // Any value other than the exact string "true", including a missing field, takes the
            // not-online branch.
            if (staff_exist.equals("true")) {
                apply_wait_notice.setVisibility(View.VISIBLE);
                final String queueLocationStr = targetObj.optString("queue_location");
                if(!TextUtils.isEmpty(queueLocationStr)){
                    int queue_location = Integer.parseInt(queueLocationStr);
                    if (queue_location == -1) {
                        seatStateNotice.setText(formatWithServiceTip("正在等待%s确认,请稍后..."));
                        postQueueRequest(stickStamp);
                    } else if (queue_location == -999) { //坐席繁忙时候排队
                        seatStateNotice.setText(formatWithServiceTip("%s繁忙,请稍后..."));
                        postQueueRequest(stickStamp);
                    } else if (queue_location == 0) {
                        // Set before the room string is parsed, so polling stops even when parsing
                        // fails and the activity finishes.
                        hasMatched = true; //设置匹配上了，不再进行视频房间请求
                        String server_roomNo = targetObj.optString("server_roomNo", "0");
                        // A value such as "host:9000:42" splits into host, port and room; the
                        // default "0" gives a single part and is rejected below.
                        String[] configs = server_roomNo.split(":");
                        if (configs.length < 3) {
                            recordVideoStepRequest("房间号解析异常!");
                            Common.tips(AnyChatApplyWitnessActivity.this, "房间号解析异常,请重新发起见证!");
                            finish();
                        } else {
                            recordVideoStepRequest("1");
                            seatStateNotice.setText("正在进入视频房间，请稍候~.~");
                            String ip;
                            int port;
                            // Non-null IP and port from the transformer take precedence over the
                            // parsed values; the room id always comes from the string.
                            if (transformer.getVideoServerIP() != null) {
                                ip = transformer.getVideoServerIP();
                            } else {
                                ip = configs[0];
                            }
                            if (transformer.getVideoServerPort() != null) {
                                port = Integer.valueOf(transformer.getVideoServerPort());
                            } else {
                                port = Integer.valueOf(configs[1]);
                            }
                            int roomId = Integer.valueOf(configs[2]);
                            // Stored for OnAnyChatLoginMessage, which enters this room after the
                            // connect and login callbacks succeed.
                            transformer.setmRoomId(roomId);
                            connectServer(ip, port);
                            MyLogger.e("ip : " + ip + "port : " + port + "roomName : " + roomId);
                        }
                    } else { //请求返回排队位
                        MyLogger.e("queue_location : " + queue_location);
                        //比上次排队位还后，使用上次排队位
                        if (mLastQueueLocation > queue_location) {
                            mLastQueueLocation = queue_location;
                        }
                        String queueLimitCount = ConfigManager.getInstance().getSystemConfigValue("FXC.QueueLimitCount");
                        // When FXC.QueueLimitCount is set and the kept position exceeds it,
                        // FXC.QueueLimitText or a built-in message is shown instead of the number.
                        if (!TextUtils.isEmpty(queueLimitCount) && mLastQueueLocation > Integer.valueOf(queueLimitCount)) {
                            String queueLimitText = ConfigManager.getInstance().getSystemConfigValue("FXC.QueueLimitText");
                            seatStateNotice.setText(TextUtils.isEmpty(queueLimitText) ? "工作人员正在快马加鞭赶来，请耐心等待……" : queueLimitText);
                        } else {
                            seatStateNotice.setText(String.format(NOTICE_APPLY_POSITION, String.valueOf(mLastQueueLocation)));
                        }
                        postQueueRequest(stickStamp);
                    }
                }else {
                    Common.tips(AnyChatApplyWitnessActivity.this, "排队数据异常，请重新发起见证！");
                    finish();
                }
            } else { //staff_exist为false，不要显示排列第几位了，直接显示对方不在线，稍后再次发起请求
                // With no staff online the position line is hidden, but polling carries on at the
                // normal spacing.
                apply_wait_notice.setVisibility(View.INVISIBLE);
                seatStateNotice.setText(formatWithServiceTip("%s可能不在线上，建议稍后尝试"));
                postQueueRequest(stickStamp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Common.tips(AnyChatApplyWitnessActivity.this, "排队出现异常，请重新发起见证！");
            finish();
        }
    }

    private int mLastQueueLocation = Integer.MAX_VALUE;

    /**
     * Polls are spaced by POLLING_PERIOD measured from the start of the previous request. For
     * example, a request taking 1500 ms schedules the next one after 2500 ms. A duration of 4000
     * ms or more, or a negative one from a clock change, polls at once.
     */
    private void postQueueRequest(long timeMills) {
        if (timeMills < POLLING_PERIOD && timeMills >= 0) {
            final long calculateTimeMills = POLLING_PERIOD - timeMills;
            MyLogger.e("asos","计算出当次排队时间间隔为："+calculateTimeMills);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(MSG_POLLING);
                }
            }, calculateTimeMills);
        } else {
            MyLogger.e("asos","无需间隔直接排队timeMills == "+timeMills);
            mHandler.sendEmptyMessage(MSG_POLLING);
        }
    }


    /**
     * Uses the Looper of the thread that constructs the activity, so messages and posted runnables
     * run on the main thread; onDestroy clears everything still queued.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POLLING:
                    if (!hasMatched) {
                        sendApplyRequest();
                    }
                    break;
                case MSG_WAIT_SEAT_TIMEOUT:
                    // Reached only when no user joined the room within WAIT_SEAT_TIMEOUT of
                    // entering it.
                    Common.tips(AnyChatApplyWitnessActivity.this, formatWithServiceTip("%s未进入房间，请稍后再试"));
                    finishWithVideo();
                    break;
            }
        }
    };

    private void connectServer(String ip, int port) {
        mVideoSDK.Connect(ip, port);
    }

    private void enterRoom(int roomId) {
        // A room id of 0 only shows a toast; the activity neither finishes nor enters a room.
        if (roomId == 0){
            Toast.makeText(this, "房间号为空", Toast.LENGTH_SHORT).show();
        }else {
            // The room id as a string, handed on to the witness activity through
            // transformer.setCustomId.
            customId  = String.valueOf(roomId);
            mVideoSDK.EnterRoom(roomId, "0");
        }
    }

    /**
     * Ends with finish rather than finishWithVideo, so releaseVideo is not called and the
     * connection and room stay as they are when the witness activity starts.
     */
    private void gotoWitness(int seatId) {
        mSeatId = seatId;
        Intent intent = new Intent(AnyChatApplyWitnessActivity.this, AnyChatVideoWitnessActivity.class);
        transformer.setSeatId(mSeatId);
        transformer.setCustomId(customId);
        intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
        startActivity(intent);
        photoView.close();
        finish();
    }

    /**
     * 取消排队请求。
     */
    public void cancelQueueRequest() {
        MyLogger.e("取消排队");
        HashMap<String, String> parameter = transformer.createParameterMap();
        // Unlike sendApplyRequest, queueParams are merged last here, so they override user_id,
        // branch_id and biz_type; biz_type defaults to "1" when the transformer has none.
        parameter.put("user_id", transformer.getUserId());
        parameter.put("branch_id", transformer.getOrgId());
        if (!TextUtils.isEmpty(transformer.getBizType())) {
            parameter.put("biz_type", transformer.getBizType());
        } else {
            parameter.put("biz_type", "1");
        }
        if (queueParams != null) {
            parameter.putAll(queueParams);
        }
        // Fire-and-forget: callers finish right after starting it, a network error is ignored, and
        // a non-zero error_no is only logged.
        this.startTask(new CancelQueueRequest(parameter, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(Exception exception) {

            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                int errorCode = jsonObject.optInt("error_no", -1);
                String message = jsonObject.optString("error_info", "501302:服务器异常了！");
                if (errorCode != 0) {
                    MyLogger.e(message);
                }
            }
        }));
    }


    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        Log.e("asos", "OnAnyChatConnectMessage --- bSuccess == " + String.valueOf(bSuccess));
        if (bSuccess) {
            // The login name is "user" followed by the transformer's user id; success moves on to
            // OnAnyChatLoginMessage.
            mVideoSDK.Login("user" + transformer.getUserId(), "123456");
            // Each stage reports one step_desc code on success and a different one on failure, and
            // every failure finishes with the SDK released.
            recordVideoStepRequest("4");
        } else {
            Common.tips(AnyChatApplyWitnessActivity.this, "连接视频服务器失败,请稍后重试!");
            recordVideoStepRequest("3");
            finishWithVideo();
        }
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        Log.e("asos", "OnAnyChatLoginMessage --- dwUserId == " + dwUserId + " dwErrorCode == " + dwErrorCode);
        if (dwErrorCode == 0) {
            // Uses the room id stored by onSendApplyResult when the match reply was parsed.
            enterRoom(transformer.getmRoomId());
            recordVideoStepRequest("6");
        } else {
            Common.tips(AnyChatApplyWitnessActivity.this, "登录视频服务器失败,请稍后重试! dwErrorCode = " + dwErrorCode);
            recordVideoStepRequest("5");
            finishWithVideo();
        }

    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        Log.e("asos", "OnAnyChatEnterRoomMessage --- dwRoomId == " + dwRoomId + " dwErrorCode == " + dwErrorCode);
        if (dwErrorCode == 0) {
            int[] onlineUsers = mVideoSDK.GetOnlineUser();
            Log.e("asos", "onlineUsers.length :" + onlineUsers.length);
            // An empty room arms the seat timeout and waits for OnAnyChatUserAtRoomMessage;
            // otherwise the first online user is taken as the seat at once.
            if (onlineUsers.length == 0) {
                Log.e("asos", "onlineUsers.length == 0, 等待坐席进入房间");
                seatStateNotice.setText(formatWithServiceTip("正在等待%s进入视频，请稍后..."));
                mHandler.sendEmptyMessageDelayed(MSG_WAIT_SEAT_TIMEOUT, WAIT_SEAT_TIMEOUT);
            } else {
                gotoWitness(onlineUsers[0]);
                recordVideoStepRequest("8");
            }
        } else {
            recordVideoStepRequest("7");
            Toast.makeText(AnyChatApplyWitnessActivity.this, "进入视频房间失败,请稍后重试! dwErrorCode = " + dwErrorCode, Toast.LENGTH_SHORT).show();
            finishWithVideo();
        }
    }

    /**
     * Releases the SDK before finishing; every exit path except the handoff in gotoWitness goes
     * through here.
     */
    private void finishWithVideo() {
        releaseVideo();
        finish();
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        Log.e("asos", "OnAnyChatOnlineUserMessage --- dwUserNum == " + dwUserNum + " dwRoomId == " + dwRoomId);
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        Log.e("asos", "OnAnyChatUserAtRoomMessage --- dwUserId == " + dwUserId + " bEnter == " + bEnter);
        // A user leaving the room is treated as a lost connection, and the session ends.
        if (!bEnter) {
            Toast.makeText(AnyChatApplyWitnessActivity.this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
            finishWithVideo();
            return;
        }
        int[] onlineUsers = mVideoSDK.GetOnlineUser();
        if (onlineUsers.length > 0) {
            // Removing the pending timeout keeps it from firing after the handoff to the witness
            // activity.
            mHandler.removeMessages(MSG_WAIT_SEAT_TIMEOUT);
            gotoWitness(onlineUsers[0]);
            recordVideoStepRequest("8");
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        Toast.makeText(AnyChatApplyWitnessActivity.this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
        finishWithVideo();
    }


    /**
     * Fire-and-forget progress report; both callbacks ignore the result, and transformer values
     * are put as they are, even when null.
     */
    public void recordVideoStepRequest(String step_desc) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("user_id", transformer.getUserId());
        parameter.put("branch_id", transformer.getOrgId());
        parameter.put("biz_type", transformer.getBizType());
        parameter.put("url", transformer.getUrl());
        parameter.put("step_desc", step_desc);
        AnyChatApplyWitnessActivity.this.startTask(new RecordStepRequest(parameter, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(Exception exception) {
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLogger.e(AnyChatApplyWitnessActivity.class.getSimpleName()+"  onDestroy()");
        mHandler.removeMessages(MSG_POLLING);
        // Passing null removes every pending message and posted runnable, which includes delayed
        // poll runnables and the seat timeout.
        mHandler.removeCallbacksAndMessages(null);
        // Detaches this activity from the SDK's events; the fallback clears the base event instead
        // when removeEvent is absent.
        if (mVideoSDK != null) {
            try {
                mVideoSDK.removeEvent(this);
            } catch (NoSuchMethodError e) {
                // 旧版SDK没有removeEvent时的兼容处理
                mVideoSDK.SetBaseEvent(null);
            }
        }

    }

    /**
     * 视频SDK释放。
     */
    private void releaseVideo() {
        if (mVideoSDK != null) {
            // Leaves the room, logs out, then releases the SDK, in that order.
            mVideoSDK.LeaveRoom(-1);
            mVideoSDK.Logout();
            mVideoSDK.Release();
            MyLogger.e(AnyChatApplyWitnessActivity.class.getSimpleName()+"  mVideoSDK.Release()");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled;
        switch (keyCode) {
            // Back works like the hold-down button; returning true stops the default back handling
            // from running as well.
            case KeyEvent.KEYCODE_BACK: {
                cancelQueueRequest();
                finishWithVideo();
                isHandled = true;
                break;
            }
            default:
                isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }
}
