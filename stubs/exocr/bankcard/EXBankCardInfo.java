/*
 * Stand-in for the OCR engine's bank-card result (exocr), which no package registry serves.
 */
package exocr.bankcard;

import android.graphics.Bitmap;

public class EXBankCardInfo {
    public String strNumbers;
    public String strBankName;
    public String strCardName;
    public String strCardType;
    public String strValid;
    public Bitmap bitmap;
}
