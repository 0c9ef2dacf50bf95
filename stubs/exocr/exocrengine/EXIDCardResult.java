/*
 * Stand-in for the OCR engine (exocr), which no package registry serves: one recognised ID card.
 * type is 1 for the portrait side, 2 for the emblem side and 0 when nothing was recognised;
 * isComplete is 1 when the whole card was in view, with nothing covering it.
 */
package exocr.exocrengine;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class EXIDCardResult implements Parcelable {
    public int type;
    public int isComplete;
    public String cardnum;
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String office;
    public String validdate;
    public Bitmap stdCardIm;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(isComplete);
        dest.writeStringArray(new String[]{cardnum, name, sex, nation, birth, address, office, validdate});
        dest.writeParcelable(stdCardIm, flags);
    }
}
