/*
 * Runs the video witness screen. It shows the front camera preview while the video SDK carries the
 * session with the seat agent. The SDK's events arrive here through SetBaseEvent, registered in
 * initData, until onDestroy removes them. Every way out goes through finishWithVideo: the hang-up
 * button, the back key, the agent leaving, or a dropped link. That method leaves the room, logs
 * out and releases the SDK before finishing.
 */
package com.jalvirex.fxc.anychat.activities;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.jalvirex.anychat.R;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;

/**
 * 视频见证：排队页面匹配到坐席后进入。与坐席（transformer 的 seatId）在排队页面进入的房间
 * （customId）中视频；挂断或返回键离开房间、注销、释放SDK并关闭；坐席离开房间或连接断开时提示并关闭
 */
public class AnyChatVideoWitnessActivity extends OpenAcBaseActivity implements AnyChatBaseEvent {
    private TextView title;
    private OpenPhotoView photoView;
    private TextView hangUp;
    /**
     * Obtained in initData after the base class has read transformer, so it is set before any
     * listener or SDK event can use it.
     */
    private AnyChatCoreSDK mVideoSDK;

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_activity_video_witness;
    }

    @Override
    protected void findViews() {
        title = findViewById(R.id.fxc_kh_witness_title);
        photoView = findViewById(R.id.fxc_kh_witness_local_surface);
        hangUp = findViewById(R.id.fxc_kh_witness_hang_up);
    }

    @Override
    protected void initData() {
        super.initData();
        mVideoSDK = AnyChatCoreSDK.getInstance(this);
        mVideoSDK.SetBaseEvent(this);
    }

    @Override
    protected void initViews() {
        // 标题与排队页面一致
        String serviceTipName = transformer.getServiceTipString() != null ? transformer.getServiceTipString() : "坐席";
        // A non-empty custom title wins. Otherwise the service tip text is used, and the fixed
        // agent label replaces it when that text is null.
        title.setText(TextUtils.isEmpty(transformer.getCustomTitleName()) ? serviceTipName : transformer.getCustomTitleName());
        // The hang-up button shows only for the exact strings "1" or "true"; anything else,
        // including null, hides it.
        boolean showHangUp = "1".equals(transformer.getIsShowHangUp()) || "true".equals(transformer.getIsShowHangUp());
        hangUp.setVisibility(showHangUp ? View.VISIBLE : View.GONE);
        photoView.setCamera_Orientation(OpenPhotoView.FRONT_CAMERA);
    }

    @Override
    protected void setListeners() {
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithVideo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera opens on resume and closes on pause, so it is held only while this screen is
        // in the foreground.
        photoView.open(OpenPhotoView.FRONT_CAMERA);
    }

    @Override
    protected void onPause() {
        super.onPause();
        photoView.close();
    }

    /**
     * Shared by the hang-up button, the back key and both SDK disconnect events, so every exit
     * tears the session down the same way before the activity finishes.
     */
    private void finishWithVideo() {
        mVideoSDK.LeaveRoom(-1);
        mVideoSDK.Logout();
        mVideoSDK.Release();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the default finish cannot skip the SDK teardown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithVideo();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Connection, login, room-entry and online-user events need no action on this screen.
     */
    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        // Only the seat agent leaving ends the call; other users leaving, or anyone entering, are
        // ignored.
        if (!bEnter && dwUserId == transformer.getSeatId()) {
            Common.tips(this, "坐席已离开房间，视频见证结束");
            finishWithVideo();
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        // Losing the link ends the witness at once, and the user has to start it again.
        Common.tips(this, "网络连接断开，请您重新发起视频见证");
        finishWithVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the SDK's event targets so callbacks no longer reach it after
        // destruction.
        mVideoSDK.removeEvent(this);
    }
}
