/*
 * Stand-in for the OCR engine's bank-card manager (exocr), which no package registry serves. It
 * has no camera and recognises nothing: the settings are kept, recognize shows the custom view
 * given to setView (if any) over the calling activity, and stopRecognize takes it away. Results
 * reach the DataCallBack only as the real engine would deliver them.
 */
package exocr.bankcard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class BankManager {
    private static final BankManager INSTANCE = new BankManager();
    private View view;
    private DataCallBack callBack;
    private boolean showLogo;
    private boolean showPhoto;
    private String packageName;
    private supportOrientations orientation;
    private int scanFrameColor;
    private int scanTipColor;
    private int laserColor;
    private boolean paused;

    /** The screen orientations that recognition supports. */
    public enum supportOrientations {
        allSupport, onlyPortrait, onlyLandscapeLeft, onlyLandscapeRight
    }

    public static BankManager getInstance() {
        return INSTANCE;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void showLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public void setShowPhoto(boolean showPhoto) {
        this.showPhoto = showPhoto;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRecoSupportOrientation(supportOrientations orientation) {
        this.orientation = orientation;
    }

    public void setScanFrameColor(int color) {
        scanFrameColor = color;
    }

    public void setScanTipColor(int color) {
        scanTipColor = color;
    }

    public void setLaserColor(int color) {
        laserColor = color;
    }

    public void recognize(DataCallBack callBack, Activity activity) {
        this.callBack = callBack;
        paused = false;
        if (view != null && view.getParent() == null) {
            activity.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void pauseRecognizeWithStopStream(boolean stopStream) {
        paused = true;
    }

    public void stopRecognize() {
        callBack = null;
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
