/*
 * Carries the settings for a one-way video session: the target url, request parameters, the
 * question text shown to the customer, and the key pairs named senseTime and aliYun. Gson fills
 * the private fields by name, and Serializable lets it travel to SmartVideoActivity as an Intent
 * extra.
 */
package com.jalvirex.onewayvideo;

import java.io.Serializable;

/**
 * 单向视频请求，由 Gson 从H5消息填充，作为 Intent 参数交给 SmartVideoActivity
 */
public class OneWayVideoTransformer implements Serializable {
    private String url;
    private String requestParam;
    private String questionWords;
    private String senseTimeKey;
    private String senseTimeSecret;
    private String aliYunKey;
    private String aliYunToken;

    public String getUrl() {
        return url;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public String getQuestionWords() {
        return questionWords;
    }

    public String getSenseTimeKey() {
        return senseTimeKey;
    }

    public String getSenseTimeSecret() {
        return senseTimeSecret;
    }

    public String getAliYunKey() {
        return aliYunKey;
    }

    public String getAliYunToken() {
        return aliYunToken;
    }
}
