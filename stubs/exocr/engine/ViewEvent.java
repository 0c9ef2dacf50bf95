/*
 * Stand-in for the OCR engine (exocr), which no package registry serves: the events of the
 * engine's scan screen that the ID-card scanner handles.
 */
package exocr.engine;

import android.graphics.Rect;
import android.os.Parcelable;

public interface ViewEvent {

    void onCameraDenied();

    void onTimeOut();

    void onRecoErrorWithWrongSide();

    void onCardDetected(Parcelable result);

    void onBack();

    void invalideView(int value);

    void refreshScanViewByRecoContnueWithSide(boolean front);

    void onPauseRecognize();

    Rect getRectByOrientation(int orientation);

    void onLightChanged(float value);
}
