/*
 * Pushes an option entity into the AnyChat SDK through a run of SetSDKOptionInt calls, each
 * pairing a numeric option id with an entity field or a literal. SDKOptionConfig takes a fresh
 * entity from AnyChatConfigService.initConfig. It sends seven encoding and capture options only
 * when configMode is 1. It then sends the remaining driver and display fields, four literals and
 * finally configMode itself, whatever the mode.
 */
package com.jalvirex.fxc.anychat.constants;

import com.bairuitech.anychat.AnyChatCoreSDK;

public class AnyChatConstantSetting
{
    /**
     * Holds no state. Each call rebuilds the entity, so the resolution sent is whatever
     * AnyChatConfigService read when that class loaded.
     */
    public static void SDKOptionConfig()
    {
        AnyChatConfigEntity anyChatConfigEntity = AnyChatConfigService
                .initConfig();
        // The entity from initConfig always has configMode 1, so this block runs. Any other mode
        // would skip these seven calls.
        if (anyChatConfigEntity.configMode == 1)
        {
            // 自定义音视频参数配置
            AnyChatCoreSDK.SetSDKOptionInt(
                    30,
                    anyChatConfigEntity.videoBitrate); // 视频码率
            AnyChatCoreSDK.SetSDKOptionInt(
                    31,
                    anyChatConfigEntity.videoQuality); // 视频质量
            AnyChatCoreSDK.SetSDKOptionInt(
                    33,
                    anyChatConfigEntity.videoFps); // 视频帧率
            // Option 32 gets twice the frame rate, so the default 15 fps sends 30.
            AnyChatCoreSDK.SetSDKOptionInt(
                    32,
                    anyChatConfigEntity.videoFps * 2);
            AnyChatCoreSDK
                    .SetSDKOptionInt(38,
                            anyChatConfigEntity.resolution_width); // 本地视频采集分辨宽度
            AnyChatCoreSDK
                    .SetSDKOptionInt(39,
                            anyChatConfigEntity.resolution_height); // 本地视频采集分辨高度
            AnyChatCoreSDK
                    .SetSDKOptionInt(34,
                            anyChatConfigEntity.videoPreset); // 视频预设参数
        }

        // From here on every call runs regardless of configMode.
        AnyChatCoreSDK.SetSDKOptionInt(
                40,
                anyChatConfigEntity.enableP2P); // 是否开启p2p
        AnyChatCoreSDK.SetSDKOptionInt(
                92,
                anyChatConfigEntity.videoOverlay); // 本地视频Overlay模式
        AnyChatCoreSDK.SetSDKOptionInt(
                18,
                anyChatConfigEntity.useHWCodec); // 是否使用硬件编解码
        AnyChatCoreSDK.SetSDKOptionInt(
                94,
                anyChatConfigEntity.videorotatemode); // 视频旋转模式
        AnyChatCoreSDK.SetSDKOptionInt(
                95,
                anyChatConfigEntity.videoCapDriver); // 视频采集驱动控制
        AnyChatCoreSDK.SetSDKOptionInt(
                96,
                anyChatConfigEntity.fixcolordeviation);
        AnyChatCoreSDK.SetSDKOptionInt(
                83,
                anyChatConfigEntity.videoShowDriver);
        AnyChatCoreSDK.SetSDKOptionInt(
                70,
                anyChatConfigEntity.audioPlayDriver);
        AnyChatCoreSDK.SetSDKOptionInt(
                74,
                anyChatConfigEntity.audioRecordDriver);
        AnyChatCoreSDK.SetSDKOptionInt(
                84,
                anyChatConfigEntity.videoShowGPURender);
        AnyChatCoreSDK
                .SetSDKOptionInt(
                        98,
                        anyChatConfigEntity.videoAutoRotation);
        AnyChatCoreSDK.SetSDKOptionInt(
                3,
                anyChatConfigEntity.enableAEC);
        // Options 1, 2, 4 and 144 take fixed literals rather than entity fields, so changing them
        // means editing these calls directly.
        AnyChatCoreSDK.SetSDKOptionInt(1, 0);
        AnyChatCoreSDK.SetSDKOptionInt(2, 1);
        AnyChatCoreSDK
                .SetSDKOptionInt(4, 1);
        // The mode itself is sent last among the entity values, as option 35.
        AnyChatCoreSDK.SetSDKOptionInt(
                35,
                anyChatConfigEntity.configMode);
        AnyChatCoreSDK.SetSDKOptionInt(
                144,
                2);
    }
}
