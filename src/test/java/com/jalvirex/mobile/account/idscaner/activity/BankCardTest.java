/*
 * Robolectric tests of the bank-card scan path. Message 60016 from the open page checks storage
 * and camera permissions and starts TKBankScannerMainActivity with the page's fields as extras.
 * The scanner itself needs the camera and closes through an alert when it lacks it. A recognized
 * card goes to the page as message 60052, or back to the caller as an activity result when
 * RETURN_TYPE is "1"; a failed recognition shows a tip and closes the scanner.
 */
package com.jalvirex.mobile.account.idscaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.jalvirex.account.v4.android.ui.OpenMainActivity;
import com.jalvirex.account.v4.android.ui.WebScreen;
import com.jalvirex.mobile.account.idscaner.data.BankCardInfo;

import exocr.bankcard.EXBankCardInfo;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BankCardTest {

    /**
     * Grants on the application's shadow, so screens started afterwards see the permissions as
     * held.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * A card whose number has spaces, to show where they are kept and where removed, with a small
     * bitmap to be encoded.
     */
    private static EXBankCardInfo card() {
        EXBankCardInfo card = new EXBankCardInfo();
        card.strNumbers = "6222 0000 1111 2222";
        card.strBankName = "工商银行";
        card.strCardName = "牡丹卡";
        card.strCardType = "借记卡";
        card.strValid = "12/30";
        card.bitmap = Bitmap.createBitmap(8, 5, Bitmap.Config.ARGB_8888);
        return card;
    }

    @Test
    public void message60016OpensTheScannerOrTellsWhichPermissionIsRefused() throws Exception {
        OpenMainActivity page = WebScreen.open().get();
        // A permission result for request code 1001 with both grant codes 0, which is
        // PackageManager.PERMISSION_GRANTED.
        page.onRequestPermissionsResult(1001, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE }, new int[] { 0, 0 });
        assertEquals("1", WebScreen.call(page, 60016, "{\"moduleName\":\"open\",\"isAlbum\":\"1\"}")
                .getString("error_no"));
        // Grant code -1 is PERMISSION_DENIED; the tip names the refused camera permission.
        page.onRequestPermissionsResult(1001, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA }, new int[] { 0, -1 });
        assertEquals("相机权限已被禁用，无法打开拍照功能", WebScreen.tip());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        WebScreen.call(page, 60016, "{\"moduleName\":\"open\",\"isAlbum\":\"1\"}");
        WebScreen.tip();
        Intent scanner = shadowOf(page).getNextStartedActivity();
        assertEquals(TKBankScannerMainActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals("open", scanner.getStringExtra("moduleName"));
        assertEquals("1", scanner.getStringExtra("isAlbum"));
        // The page's message gave no isTake, and the scanner receives "0".
        assertEquals("0", scanner.getStringExtra("isTake"));
    }

    @Test
    public void withoutTheCameraTheAlertsCancelClosesTheScreen() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("jalvirex.websdk");
        // The package manager grants the app every permission that its manifest asks for.
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf(Manifest.permission.CAMERA)] = "";
        TKBankScannerMainActivity scanner = Robolectric.buildActivity(TKBankScannerMainActivity.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.cancel();
        // Runs pending main-looper work so the cancel's effects are applied before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void resultGoesToThePageOrBackAsAnIntentResult() throws Exception {
        grant(Manifest.permission.CAMERA);
        OpenMainActivity page = WebScreen.open().get();
        TKBankScannerMainActivity scanner = Robolectric.buildActivity(TKBankScannerMainActivity.class).setup().get();
        assertFalse(scanner.isFinishing());
        // With no RETURN_TYPE, the result goes to the open page and the scanner closes.
        scanner.onRecSuccess(0, card());
        assertTrue(scanner.isFinishing());
        JSONObject message = WebScreen.lastMessage(page);
        assertEquals("60052", message.getString("funcNo"));
        // Spaces are removed from the number sent to the page, while the parceled result below
        // keeps them.
        assertEquals("6222000011112222", message.getString("cardNumber"));
        assertEquals("工商银行", message.getString("bankName"));
        assertEquals("12/30", message.getString("validDate"));
        // The image is sent as a JPEG data URL; "/9j/" is how the base64 of the JPEG start marker
        // begins.
        assertTrue(message.getString("bankImage").startsWith("data:image/jpg;base64,/9j/"));

        scanner = Robolectric.buildActivity(TKBankScannerMainActivity.class,
                new Intent().putExtra(TKBankScannerMainActivity.RETURN_TYPE, "1")).setup().get();
        scanner.onRecSuccess(0, card());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        BankCardInfo info = result.getParcelableExtra(TKBankScannerMainActivity.RESULT_NAME);
        assertEquals("6222 0000 1111 2222", info.getCardNumber());
        assertEquals("借记卡", info.getCardType());

        scanner = Robolectric.buildActivity(TKBankScannerMainActivity.class).setup().get();
        // A failed recognition, even with a null result, shows "识别失败" and closes the scanner.
        scanner.onRecFailed(0, null);
        assertEquals("识别失败", WebScreen.tip());
        assertTrue(scanner.isFinishing());
    }
}
