/*
 * Stand-in for the OCR engine's ID-card manager (exocr), which no package registry serves. It has
 * no camera and recognises nothing: the settings are kept; while recognising, the custom view given
 * to setView is shown over the calling activity, and stopRecognize takes it away; there is no
 * engine screen for getActivity to return; recPhoto answers that nothing was recognised.
 */
package exocr.idcard;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import exocr.engine.ViewEvent;
import exocr.exocrengine.EXIDCardResult;

public class IDCardManager {
    private static final IDCardManager INSTANCE = new IDCardManager();
    private View view;
    private ViewEvent viewEvent;
    private IDCallBack callBack;
    private boolean front;
    private int scanMode;
    private int scanTimes;
    private int scanLineId;
    private String packageName;
    private boolean showLogo;
    private boolean showPhoto;
    private boolean autoFlash;
    private int scanFrameColor;
    private int tipRightColor;
    private int tipErrorColor;

    /** The engine's scan results. */
    public interface IDCallBack {
        void onCameraDenied();

        void onRecSuccess(int resType, EXIDCardResult result);

        void onRecFailed(int resType, Bitmap cardPhoto);

        void onRecCanceled(int resType);
    }

    /** The result of recognising a photo. */
    public interface PhotoCallBack {
        void onPhotoRecSuccess(EXIDCardResult result);

        void onPhotoRecFailed(Bitmap failedBitmap);
    }

    public static IDCardManager getInstance() {
        return INSTANCE;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setScanLine(Resources resources, int drawableId) {
        scanLineId = drawableId;
    }

    public void setScanMode(int mode, int times) {
        scanMode = mode;
        scanTimes = times;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public void setShowPhoto(boolean showPhoto) {
        this.showPhoto = showPhoto;
    }

    public void setAutoFlash(boolean autoFlash) {
        this.autoFlash = autoFlash;
    }

    public void setScanFrameColor(int color) {
        scanFrameColor = color;
    }

    public void setTipRightColor(int color) {
        tipRightColor = color;
    }

    public void setTipErrorColor(int color) {
        tipErrorColor = color;
    }

    public void recognizeWithSide(ViewEvent event, Activity activity, boolean front) {
        viewEvent = event;
        start(activity, front);
    }

    public void recognizeWithSide(IDCallBack callBack, Activity activity, boolean front) {
        this.callBack = callBack;
        start(activity, front);
    }

    private void start(Activity activity, boolean front) {
        this.front = front;
        if (view != null && view.getParent() == null) {
            activity.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void continueRecognizeWithSide(boolean front) {
        this.front = front;
    }

    public void stopRecognize() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The engine's own scan screen: the stand-in has none. */
    public Activity getActivity() {
        return null;
    }

    public void recPhoto(Bitmap bitmap, PhotoCallBack callBack) {
        callBack.onPhotoRecFailed(bitmap);
    }
}
