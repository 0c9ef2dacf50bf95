/*
 * Stand-in for the video-chat SDK's sensor helper (com.bairuitech.anychat), which no package
 * registry serves. The stand-in has no video, so there is nothing to orient: it only keeps the
 * context it was started with.
 */
package com.bairuitech.anychat;

import android.content.Context;

public class AnyChatSensorHelper {
    private Context context;

    public void InitSensor(Context context) {
        this.context = context;
    }
}
