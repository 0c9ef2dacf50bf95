/*
 * Carries the settings and query strings for the video and photo-recognition screens as a
 * Serializable bean, mostly plain string fields with getters and setters. A few getters substitute
 * a default when their field is null or empty, so callers get a usable label, upload key or flag.
 * The four createParameter methods each parse one &-joined query string into a HashMap seeded with
 * a "url" entry. That is the shape the request classes' handler reads before sending. The upload
 * flag is written to isUpload, while the deprecated isAppUpload only gates what the getter
 * returns.
 */
package com.jalvirex.fxc.open.base;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IntentTransformer implements Serializable {

    //视频聊天级别
    private String level;
    //打开统一业务页面的来源
    private String origin;
    //产品的appID
    private String appId;
    //是否支持从相册选择图片，0-否，1-是，（默认1）
    private String isAlbum = "1";
    //是否支持识别时拍照，0-否，1-是，（默认1）
    private String isTake = "1";
    /**
     * Only read, in getIsAppUpload. Nothing in this class writes it, so it keeps its initial 1.
     */
    @Deprecated
    private int isAppUpload = 1;
    /**
     * Holds the value setIsAppUpload stores and getIsAppUpload returns while isAppUpload is not 0.
     */
    private int isUpload = 1;
    //图片是否有人像 1有 0无 12为二代证正反面
    private String imgType;
    //暂时不用
    private String userType;
    //暂时不用
    private String userName;
    //暂时不用
    private String orgId;
    //暂时不用
    private String customId;
    //拍照按键文字
    private String photographButtonText;
    //正在识别提示语
    private String lockTips;
    //上方提示语
    private String topTips;
    //下方提示语
    private String bottomTips;
    private String netWorkStatus;
    /**
     * Stays 0 until setSeatId is called.
     */
    private int seatId;
    //证券公司名称
    private String securitiesName;
    //（旧档案网用）判断是否来判断是否支持单独打开视频功能 1是 其他否
    private String videoType;
    //服务时间
    private String serviceTipString;
    //是否显示头像框
    private String isShowHeadRect;
    //是否显示挂断按钮
    private String isShowHangUp;
    //是否显示提交消息
    private String isMsgAppend;
    //是否为双人视频，1，双人 0，单人 2【发起单人视频】3【视频见面且已有录音录像】
    private String showVideoKinds;
    /**
     * 视频聊天服务器ip
     */
    private String videoServerIP;
    /**
     * 视频聊天服务器端口
     */
    private String videoServerPort;
    //是否需要ocr校验视图
    private boolean isNeedOcrAffirmView = true;
    //最短录制时间【不用】
    private String shortestTime;
    //最长录制时间【不用】
    private String longestTime;
    /***
     0 子业务A
     1 子业务B
     2 子业务C
     */
    private String bizType;
    private String customTitleName;
    private String moduleName;
    private String fileUploadKey;
    private String watermarkImgName;
    /**
     * Read through getIsRejectToH5, which turns null or empty into "0".
     */
    private String isRejectToH5;
    //主要字段
    private String url;
    /**
     * Each of these query strings is parsed by its own createParameter method only when that
     * method runs; the setters store the raw text.
     */
    private String requestParam;
    private String requestParamFace;
    private String requestParamVideo;
    private String requestParamSingle;
    //关闭类型
    private String action;
    //其他参数
    private Map<String, String> extParams;
    private String videoTips;
    /**
     * Defaults to "1", but unlike the label getters, getIsFace returns null or empty as is once
     * set that way.
     */
    private String isFace = "1";
    /**
     * Stays 0 until setmRoomId is called.
     */
    private int mRoomId = 0;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getIsAlbum() {
        return isAlbum;
    }

    public void setIsAlbum(String isAlbum) {
        this.isAlbum = isAlbum;
    }

    public String getIsTake() {
        return isTake;
    }

    public void setIsTake(String isTake) {
        this.isTake = isTake;
    }

    /**
     * Returns isAppUpload only when it is 0, otherwise isUpload. With isAppUpload at 1,
     * setIsAppUpload(0) makes this return 0 and setIsAppUpload(1) makes it return 1.
     */
    public int getIsAppUpload() {
        return isAppUpload == 0 ? isAppUpload : isUpload;
    }

    /**
     * Writes isUpload rather than the deprecated field this setter is named after, which is why
     * the getter reflects the new value.
     */
    public void setIsAppUpload(int isAppUpload) {
        this.isUpload = isAppUpload;
    }

    public String getPhotographButtonText() {
        // TextUtils.isEmpty treats null and "" alike, so either one yields the built-in button
        // label.
        return TextUtils.isEmpty(photographButtonText) ? "识别" : photographButtonText;
    }

    public void setPhotographButtonText(String photographButtonText) {
        this.photographButtonText = photographButtonText;
    }

    public String getLockTips() {
        // Same fallback rule: an unset or empty tip returns the built-in waiting message.
        return TextUtils.isEmpty(lockTips) ? "正在努力识别, 请稍等..." : lockTips;
    }

    public void setLockTips(String lockTips) {
        this.lockTips = lockTips;
    }

    public String getTopTips() {
        return topTips;
    }

    public void setTopTips(String topTips) {
        this.topTips = topTips;
    }

    public String getBottomTips() {
        return bottomTips;
    }

    public void setBottomTips(String bottomTips) {
        this.bottomTips = bottomTips;
    }

    public String getWatermarkImgName() {
        return watermarkImgName;
    }

    public void setWatermarkImgName(String watermarkImgName) {
        this.watermarkImgName = watermarkImgName;
    }

    public String getFileUploadKey() {
        // Falls back to the form key "file_data" when none is set or it is empty.
        return TextUtils.isEmpty(fileUploadKey) ? "file_data" : fileUploadKey;
    }

    public void setFileUploadKey(String fileUploadKey) {
        this.fileUploadKey = fileUploadKey;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    private String customInfo;

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getServiceTipString() {
        return serviceTipString;
    }

    public void setServiceTipString(String serviceTipString) {
        this.serviceTipString = serviceTipString;
    }

    public String getShowVideoKinds() {
        return showVideoKinds;
    }

    public void setShowVideoKinds(String showVideoKinds) {
        this.showVideoKinds = showVideoKinds;
    }

    public String getIsShowHeadRect() {
        return isShowHeadRect;
    }

    public void setIsShowHeadRect(String isShowHeadRect) {
        this.isShowHeadRect = isShowHeadRect;
    }

    public String getIsShowHangUp() {
        return isShowHangUp;
    }

    public void setIsShowHangUp(String isShowHangUp) {
        this.isShowHangUp = isShowHangUp;
    }

    public String getVideoServerPort() {
        return videoServerPort;
    }

    public void setVideoServerPort(String videoServerPort) {
        this.videoServerPort = videoServerPort;
    }

    public String getVideoServerIP() {
        return videoServerIP;
    }

    public void setVideoServerIP(String videoServerIP) {
        this.videoServerIP = videoServerIP;
    }

    public String getIsMsgAppend() {
        return isMsgAppend;
    }

    public void setIsMsgAppend(String isMsgAppend) {
        this.isMsgAppend = isMsgAppend;
    }

    public String getCustomTitleName() {
        return customTitleName;
    }

    public void setCustomTitleName(String customTitleName) {
        this.customTitleName = customTitleName;
    }

    public String getIsRejectToH5() {
        // Never returns null or empty; either case yields "0".
        return TextUtils.isEmpty(isRejectToH5) ? "0" : isRejectToH5;
    }

    public void setIsRejectToH5(String isRejectToH5) {
        this.isRejectToH5 = isRejectToH5;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setmRoomId(int mRoomId) {
        this.mRoomId = mRoomId;
    }

    public int getmRoomId() {
        return mRoomId;
    }

    public String getIsFace() {
        return isFace;
    }

    public void setIsFace(String isFace) {
        this.isFace = isFace;
    }

    public String getRequestParamFace() {
        return requestParamFace;
    }

    public void setRequestParamFace(String requestParamFace) {
        this.requestParamFace = requestParamFace;
    }

    public String getRequestParamVideo() {
        return requestParamVideo;
    }

    public void setRequestParamVideo(String requestParamVideo) {
        this.requestParamVideo = requestParamVideo;
    }

    public String getRequestParamSingle() {
        return requestParamSingle;
    }

    public void setRequestParamSingle(String requestParamSingle) {
        this.requestParamSingle = requestParamSingle;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(String requestParam) {
        this.requestParam = requestParam;
    }

    public void setSecuritiesName(String securitiesName) {
        this.securitiesName = securitiesName;
    }

    public String getSecuritiesName() {
        return securitiesName;
    }

    public void setVideoTips(String videoTips) {
        this.videoTips = videoTips;
    }

    public String getVideoTips() {
        return videoTips;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public int getSeatId() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public String getNetWorkStatus() {
        return netWorkStatus;
    }

    public void setNetWorkStatus(String netWorkStatus) {
        this.netWorkStatus = netWorkStatus;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getShortestTime() {
        return shortestTime;
    }

    public void setShortestTime(String shortestTime) {
        this.shortestTime = shortestTime;
    }

    public String getLongestTime() {
        return longestTime;
    }

    public void setLongestTime(String longestTime) {
        this.longestTime = longestTime;
    }

    public String getImgType() {
        return imgType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the stored map itself, so changes the caller makes show up in this object.
     */
    public Map<String, String> getExtParams() {
        return extParams;
    }

    public void setExtParams(Map<String, String> extParams) {
        this.extParams = extParams;
    }

    /**
     * Seeds "url" before parsing, so a url= pair inside requestParam replaces it. Example:
     * "a=1&b=x=y&c" gives url, a=1 and b=x=y, with c dropped. A null or empty requestParam gives a
     * map holding only url, which is null if setUrl was never called.
     */
    public HashMap<String, String> createParameterMap() {
        HashMap<String, String> requestParamMap = new HashMap<String, String>();
        requestParamMap.put("url", url);
        try {
            if (!TextUtils.isEmpty(requestParam)) {
                // String.split drops trailing empty strings, so "a=1&" yields one segment. Keys
                // and values are stored as written, with no URL decoding.
                String[] params = requestParam.split("&");
                for (int i = 0; i < params.length; i++) {
                    // Only the first "=" separates, so "a=b=c" keeps "b=c" and "a=" keeps "". A
                    // segment without "=", such as "a" or the empty one from "&&", is skipped.
                    String[] keyValue = params[i].split("=", 2);
                    if (keyValue.length > 1) {
                        requestParamMap.put(keyValue[0], keyValue[1]);
                    }
                }
            }

        } catch (Exception e) {
            // On any exception the trace is printed and the pairs added so far are still returned.
            e.printStackTrace();
        }
        return requestParamMap;
    }


    /**
     * Same parsing as createParameterMap but over requestParamFace. A key repeated in the string
     * keeps its last value, so "k=1&k=2" gives k=2.
     */
    public HashMap<String, String> createParameterMapFace() {
        HashMap<String, String> requestParamMap = new HashMap<String, String>();
        requestParamMap.put("url", url);
        try {
            if (!TextUtils.isEmpty(requestParamFace)) {
                String[] params = requestParamFace.split("&");
                for (int i = 0; i < params.length; i++) {
                    String[] keyValue = params[i].split("=", 2);
                    if (keyValue.length > 1) {
                        requestParamMap.put(keyValue[0], keyValue[1]);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestParamMap;
    }

    /**
     * Parses requestParamVideo the same way, so a url= pair in that string overrides the url set
     * through setUrl.
     */
    public HashMap<String, String> createParameterVideo() {
        HashMap<String, String> requestParamMap = new HashMap<String, String>();
        requestParamMap.put("url", url);
        try {
            if (!TextUtils.isEmpty(requestParamVideo)) {
                String[] params = requestParamVideo.split("&");
                for (int i = 0; i < params.length; i++) {
                    String[] keyValue = params[i].split("=", 2);
                    if (keyValue.length > 1) {
                        requestParamMap.put(keyValue[0], keyValue[1]);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestParamMap;
    }

    /**
     * Parses requestParamSingle into a map built fresh on each call. Edits to one result, such as
     * a request handler removing "url", do not affect later calls.
     */
    public HashMap<String, String> createParameterSingle() {
        HashMap<String, String> requestParamMap = new HashMap<String, String>();
        requestParamMap.put("url", url);
        try {
            if (!TextUtils.isEmpty(requestParamSingle)) {
                String[] params = requestParamSingle.split("&");
                for (int i = 0; i < params.length; i++) {
                    String[] keyValue = params[i].split("=", 2);
                    if (keyValue.length > 1) {
                        requestParamMap.put(keyValue[0], keyValue[1]);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestParamMap;
    }

    private String userId;

    /**
     * Returns true unless setIsNeedOcrAffirmView(false) has been called.
     */
    public boolean getIsNeedOcrAffirmView() {
        return isNeedOcrAffirmView;
    }

    public void setIsNeedOcrAffirmView(boolean isNeedOcrAffirmView) {
        this.isNeedOcrAffirmView = isNeedOcrAffirmView;
    }
}
