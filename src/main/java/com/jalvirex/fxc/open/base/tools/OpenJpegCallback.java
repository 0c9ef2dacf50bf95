/*
 * Receives the JPEG bytes of a photo taken by OpenPhotoView, together with the camera that took
 * it.
 */
package com.jalvirex.fxc.open.base.tools;

import android.hardware.Camera;

/**
 * OpenPhotoView 拍照得到的JPEG数据
 */
public interface OpenJpegCallback {

    void onMyJpegCallback(byte[] data, Camera camera);
}
