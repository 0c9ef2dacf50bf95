/*
 * Stand-in for the OCR engine's bank-card callback (exocr), which no package registry serves.
 */
package exocr.bankcard;

import android.graphics.Bitmap;

public interface DataCallBack {

    void onRecSuccess(int resType, EXBankCardInfo cardInfo);

    void onRecCanceled(int resType);

    void onRecFailed(int resType, Bitmap cardPhoto);

    void onCameraDenied();
}
