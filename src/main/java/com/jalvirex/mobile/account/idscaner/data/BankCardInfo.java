/*
 * Holds a recognized bank card's text fields and image, and carries them across an Intent as a
 * Parcelable. writeToParcel writes the five strings and then the bitmap, and the private Parcel
 * constructor, reached through CREATOR, reads them back in the same order. Both lists must stay
 * aligned whenever a field is added or moved, or the fields come back shifted.
 */
package com.jalvirex.mobile.account.idscaner.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 银行卡识别结果，作为 Intent 结果返回
 */
public class BankCardInfo implements Parcelable {
    private String cardNumber;
    private String bankName;
    private String cardName;
    private String cardType;
    private String validDate;
    /**
     * Written into the parcel itself, so its pixel data adds to the size of the Intent that
     * carries it.
     */
    private Bitmap bankImage;

    public BankCardInfo() {
    }

    private BankCardInfo(Parcel in) {
        cardNumber = in.readString();
        bankName = in.readString();
        cardName = in.readString();
        cardType = in.readString();
        validDate = in.readString();
        // The Bitmap class loader lets the parcel rebuild the bitmap; a null written by
        // writeParcelable reads back as null.
        bankImage = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Android rebuilds instances and arrays through this field, which must be public, static and
     * named CREATOR.
     */
    public static final Creator<BankCardInfo> CREATOR = new Creator<BankCardInfo>() {
        @Override
        public BankCardInfo createFromParcel(Parcel in) {
            return new BankCardInfo(in);
        }

        @Override
        public BankCardInfo[] newArray(int size) {
            return new BankCardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeString(bankName);
        dest.writeString(cardName);
        dest.writeString(cardType);
        dest.writeString(validDate);
        dest.writeParcelable(bankImage, flags);
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public Bitmap getBankImage() {
        return bankImage;
    }

    public void setBankImage(Bitmap bankImage) {
        this.bankImage = bankImage;
    }
}
