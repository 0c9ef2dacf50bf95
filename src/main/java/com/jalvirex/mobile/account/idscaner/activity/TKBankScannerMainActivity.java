/*
 * Starts the exocr bank card scanner when camera permission is already granted and delivers the
 * recognised card in one of two ways, chosen by the return_type extra. In the default "0" mode the
 * fields go as a JSON object in app message 60052 through MessageManager. In any other mode they
 * go back to the caller as a BankCardInfo extra with RESULT_OK. Success, cancel and failure each
 * close the screen. A missing permission shows an alert that closes the screen when cancelled.
 */
package com.jalvirex.mobile.account.idscaner.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.grand.PermissionsUtil;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.mobile.account.idscaner.R;
import com.jalvirex.mobile.account.idscaner.data.BankCardInfo;

import exocr.bankcard.BankManager;
import exocr.bankcard.DataCallBack;
import exocr.bankcard.EXBankCardInfo;

import org.json.JSONObject;

public class TKBankScannerMainActivity extends Activity implements DataCallBack {
    public static String RETURN_TYPE = "return_type";
    public static String RESULT_NAME = "BankCardInfo";

    public static String RETURN_H5 = "0";
    public static String RETURN_NATIVE = "1";

    /**
     * Defaults to H5 delivery when the extra is absent; onRecSuccess treats any value other than
     * "0" as native delivery.
     */
    private String returnType = RETURN_H5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scanning starts only on a fresh creation; an instance recreated from saved state starts
        // nothing.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra(RETURN_TYPE)) {
                returnType = getIntent().getStringExtra(RETURN_TYPE);
            }

            BankManager.getInstance().setView(null);
            openDetecte();
        }
    }

    public void openDetecte() {
        // Only checks the grant through PackageManager without requesting it; a missing grant goes
        // straight to onCameraDenied.
        PackageManager pm = getPackageManager();
        boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.CAMERA,
                getPackageName()));
        if (permission) {
            BankManager.getInstance().showLogo(false);
            BankManager.getInstance().setShowPhoto(false);
            BankManager.getInstance().setPackageName("com.jalvirex.mobile.account.idscaner");
            // Scanner set for landscape-left only, with no logo and no photo display, and with
            // frame, tip and laser in the app's pink. This activity is passed as both context and
            // DataCallBack.
            BankManager.getInstance().setRecoSupportOrientation(BankManager.supportOrientations.onlyLandscapeLeft);
            BankManager.getInstance().setScanFrameColor(getResources().getColor(R.color.fxc_kh_idscaner_pink));
            BankManager.getInstance().setScanTipColor(getResources().getColor(R.color.fxc_kh_idscaner_pink));
            BankManager.getInstance().setLaserColor(getResources().getColor(R.color.fxc_kh_idscaner_pink));
            BankManager.getInstance().recognize(this, this);
        } else {
            onCameraDenied();
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onRecSuccess(int resType, final EXBankCardInfo cardInfo) {
        // A null result is ignored and the scanner keeps running.
        if (null == cardInfo) {
            return;
        }
        if (RETURN_H5.equals(returnType)) {
            try {
                String cardNumber = cardInfo.strNumbers;
                String strBankName = cardInfo.strBankName;
                String strCardName= cardInfo.strCardName;
                // 日志中只保留卡号末四位
                Log.e("卡号 : " + (cardNumber == null || cardNumber.length() <= 4
                        ? "****" : "****" + cardNumber.substring(cardNumber.length() - 4)));

                final JSONObject bankJsonObj = new JSONObject();
                // Spaces are stripped for the JSON field, so "6222 0000 1234" becomes
                // "622200001234"; the native result keeps the raw string.
                bankJsonObj.put("cardNumber", cardNumber.replace(" ", ""));
                bankJsonObj.put("bankName", strBankName);
                bankJsonObj.put("cardName", strCardName);
                bankJsonObj.put("cardType", cardInfo.strCardType);
                bankJsonObj.put("validDate", cardInfo.strValid);
                bankJsonObj.put("bankImage", "data:image/jpg;base64," + BitmapUtils.bitmapToBase64(cardInfo.bitmap));

                // Sent through the framework handler rather than straight from the scanner
                // callback. No result intent is set in this mode, so the caller gets the default
                // cancelled result.
                ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {

                        AppMessage appMessage = new AppMessage(BaseConstant.OPEN_MODEL_NAME,
                                60052, bankJsonObj);
                        MessageManager.getInstance(TKBankScannerMainActivity.this).sendMessage(appMessage);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BankCardInfo bankCardInfo = new BankCardInfo();
            bankCardInfo.setCardNumber(cardInfo.strNumbers);
            bankCardInfo.setBankName(cardInfo.strBankName);
            bankCardInfo.setCardName(cardInfo.strCardName);
            bankCardInfo.setCardType(cardInfo.strCardType);
            bankCardInfo.setValidDate(cardInfo.strValid);
            bankCardInfo.setBankImage(cardInfo.bitmap);

            Intent result = new Intent();
            result.putExtra(RESULT_NAME, bankCardInfo);
            setResult(RESULT_OK, result);
        }

        // Recognition is stopped before the screen closes, whichever delivery mode was used.
        BankManager.getInstance().pauseRecognizeWithStopStream(false);
        BankManager.getInstance().stopRecognize();
        finish();
    }

    @Override
    public void onRecCanceled(int resType) {
        finish();
    }

    @Override
    public void onRecFailed(int resType, Bitmap cardPhoto) {
        Common.tips(TKBankScannerMainActivity.this, "识别失败");
        finish();
    }

    @Override
    public void onCameraDenied() {
        PermissionsUtil.alertNotCameraPermissions(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both resources means no exit animation.
        overridePendingTransition(0, 0);
    }
}
