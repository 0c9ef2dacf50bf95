/*
 * Builds the option set for the AnyChat SDK. A static block reads the capture width and height
 * from system config once, when the class is first used. initConfig then packs those sizes and
 * fixed values into a new AnyChatConfigEntity, which AnyChatConstantSetting sends on.
 */
package com.jalvirex.fxc.anychat.constants;

import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;

public class AnyChatConfigService
{
    /**
     * These 240 by 320 defaults stay in force when FXC.videoWidth or FXC.videoHeight is missing or
     * empty.
     */
    private static int videoWidth = 240;// 宽
    private static int videoHeight = 320;// 高

    // 配置文件中有值时覆盖默认分辨率
    static
    {
        String configWidth = ConfigManager.getInstance().getSystemConfigValue("FXC.videoWidth");
        String configHeight = ConfigManager.getInstance().getSystemConfigValue("FXC.videoHeight");
        // Each size is overridden on its own. A value that is not a whole number makes
        // Integer.parseInt throw inside the static block, so the class fails to initialize.
        if (!TextUtils.isEmpty(configWidth))
        {
            videoWidth = Integer.parseInt(configWidth);
        }
        if (!TextUtils.isEmpty(configHeight))
        {
            videoHeight = Integer.parseInt(configHeight);
        }
    }

    /**
     * Each call returns a new entity. The configMode of 1 set here is what makes SDKOptionConfig
     * send its encoding and resolution block.
     */
    public static AnyChatConfigEntity initConfig()
    {
        AnyChatConfigEntity anyChatConfigEntity = new AnyChatConfigEntity();
        anyChatConfigEntity.configMode = 1;
        anyChatConfigEntity.resolution_width = videoWidth;
        anyChatConfigEntity.resolution_height = videoHeight;
        anyChatConfigEntity.videoBitrate = 90000;
        anyChatConfigEntity.videoFps = 15;
        anyChatConfigEntity.videoQuality = 3;
        anyChatConfigEntity.videoPreset = 3;
        anyChatConfigEntity.videoOverlay = 1;
        anyChatConfigEntity.videorotatemode = 0;
        anyChatConfigEntity.videoCapDriver = 3;
        anyChatConfigEntity.fixcolordeviation = 0;
        anyChatConfigEntity.videoShowGPURender = 0;
        anyChatConfigEntity.videoAutoRotation = 1;
        anyChatConfigEntity.enableP2P = 0;
        anyChatConfigEntity.useARMv6Lib = 0;
        anyChatConfigEntity.enableAEC = 1;
        anyChatConfigEntity.useHWCodec = 0;
        anyChatConfigEntity.videoShowDriver = 5;
        anyChatConfigEntity.audioPlayDriver = 3;
        anyChatConfigEntity.audioRecordDriver = 3;
        return anyChatConfigEntity;
    }
}
