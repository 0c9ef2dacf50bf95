/*
 * A plain holder of integer video SDK settings: capture resolution, bitrate, frame rate, quality,
 * preset, driver choices and feature switches. The fields are public and read or written directly,
 * with no validation and no defaults beyond Java's zero.
 */
package com.jalvirex.fxc.anychat.constants;

/**
 * 视频SDK的参数配置，由 AnyChatConfigService.initConfig 填充，AnyChatConstantSetting 交给SDK
 */
public class AnyChatConfigEntity
{
    public int configMode;
    public int resolution_width;
    public int resolution_height;
    public int videoBitrate;
    public int videoFps;
    public int videoQuality;
    public int videoPreset;
    public int videoOverlay;
    public int videorotatemode;
    public int videoCapDriver;
    public int fixcolordeviation;
    public int videoShowGPURender;
    public int videoAutoRotation;
    public int enableP2P;
    public int useARMv6Lib;
    public int enableAEC;
    public int useHWCodec;
    public int videoShowDriver;
    public int audioPlayDriver;
    public int audioRecordDriver;
}
