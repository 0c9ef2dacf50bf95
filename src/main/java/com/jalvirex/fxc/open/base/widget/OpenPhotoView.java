/*
 * Shows a live camera preview on this view's surface and passes each captured JPEG to the
 * registered callback. open releases any camera it holds, picks the first camera with the wanted
 * facing, and starts the preview only if the surface already exists; otherwise surfaceCreated
 * starts it later. surfaceDestroyed releases the camera. mSurfaceReady and mCamera are the shared
 * state that ties the holder callbacks to open, startPreView and close, and callers pair open with
 * close, as SmartVideoActivity does in onResume and onPause.
 */
package com.jalvirex.fxc.open.base.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;

/**
 * 相机预览（android.hardware.Camera 画在 SurfaceView 上），拍照的JPEG交给 OpenJpegCallback
 */
public class OpenPhotoView extends SurfaceView implements SurfaceHolder.Callback {
    public static final int FRONT_CAMERA = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public static final int BEHIND_CAMERA = Camera.CameraInfo.CAMERA_FACING_BACK;

    private Camera mCamera;
    /**
     * Holds a facing constant, FRONT_CAMERA or BEHIND_CAMERA, not a rotation angle.
     */
    private int mCameraOrientation = BEHIND_CAMERA;
    private OpenJpegCallback mJpegCallback;
    /**
     * True only between surfaceCreated and surfaceDestroyed; setPreviewDisplay needs a live
     * surface.
     */
    private boolean mSurfaceReady;

    public OpenPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * 使用前置（FRONT_CAMERA）或后置（BEHIND_CAMERA）摄像头
     */
    public void setCamera_Orientation(int orientation) {
        mCameraOrientation = orientation;
    }

    public void setMyJpegCallback(OpenJpegCallback callback) {
        mJpegCallback = callback;
    }

    public void open(int orientation) {
        // Releasing first means a repeated open, such as one on every resume, never holds two
        // cameras at once.
        close();
        mCameraOrientation = orientation;
        try {
            mCamera = Camera.open(findCamera(orientation));
            // The preview is turned a fixed 90 degrees, whatever the device's current rotation.
            mCamera.setDisplayOrientation(90);
            if (mSurfaceReady) {
                startPreView();
            }
        } catch (RuntimeException e) {
            // Camera.open throws a RuntimeException when it cannot connect; mCamera is left null,
            // so takePicture and close then do nothing.
            MyLogger.e("open camera failed: " + e.getMessage());
            mCamera = null;
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // With no camera of that facing, index 0 is used, so the preview falls back to whichever
        // camera the system lists first.
        return 0;
    }

    public void startPreView() {
        // With no camera yet, open is called instead; it starts the preview itself when the
        // surface is ready, so the early return avoids starting it twice.
        if (mCamera == null) {
            open(mCameraOrientation);
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            MyLogger.e("start preview failed: " + e.getMessage());
        }
    }

    public void close() {
        if (mCamera != null) {
            // The preview is stopped before release, and the field is cleared because a released
            // Camera cannot be used again.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void takePicture() {
        if (mCamera == null) {
            return;
        }
        // Only the JPEG callback is passed; the shutter and raw callbacks are null.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The callback field is read when the picture arrives, so a listener set after
                // takePicture still receives it.
                if (mJpegCallback != null) {
                    mJpegCallback.onMyJpegCallback(data, camera);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreView();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        close();
    }
}
