/*
 * Robolectric tests of the two ID-card scan screens, driving them through the engine's callbacks
 * and a local TestServer that records each upload and returns a set reply. The IntentTransformer
 * passed under INTENT_TRANS_PARAMS chooses the sides to scan, the upload URL, form parameters and
 * the file field name. TKIDScannerMainActivity uploads each accepted side and, after the last,
 * sends message 60050 to the open page; error replies close it, error "-999" through the
 * login-timeout listeners. TKIDScannerMainActivity_Backup either passes the fields on as base64
 * images or uploads each side, scanning a side again when its upload fails.
 */
package com.jalvirex.mobile.account.idscaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.android.thinkive.framework.TestServer;
import com.jalvirex.account.v4.android.ui.OpenMainActivity;
import com.jalvirex.account.v4.android.ui.WebScreen;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.TKOpenLoginStateListener;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.mobile.account.idscaner.R;

import exocr.engine.ViewEvent;
import exocr.exocrengine.EXIDCardResult;
import exocr.idcard.IDCardManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdCardScannerTest {
    /**
     * A fresh server for each test, so server.requests counts only that test's uploads.
     */
    private TestServer server;

    @Before
    public void storage() throws Exception {
        // Runs before each test so the screens find external storage mounted and the write
        // permission already granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new TestServer();
    }

    /**
     * In these tests imgType "4" is the portrait side, uploaded as idfrontimg, and "5" the emblem
     * side; "4,5" asks for both in that order. isTake "0" hides the take button, and userId with
     * the imgType names the uploaded file, as in u1_4.jpg.
     */
    static IntentTransformer transformer(String imgType, String url) {
        IntentTransformer transformer = new IntentTransformer();
        transformer.setImgType(imgType);
        transformer.setIsTake("0");
        transformer.setModuleName("open");
        transformer.setUserId("u1");
        transformer.setFileUploadKey("idFile");
        transformer.setUrl(url);
        transformer.setRequestParam("funcNo=501510");
        return transformer;
    }

    /**
     * setup() runs the screen through create, start and resume, so it is ready for engine
     * callbacks.
     */
    static <T extends Activity> T start(Class<T> type, IntentTransformer transformer) {
        return Robolectric.buildActivity(type, new Intent().putExtra(BaseConstant.INTENT_TRANS_PARAMS,
                transformer)).setup().get();
    }

    /** The scan-view events that the engine would send. */
    static ViewEvent engine() throws Exception {
        // Read from the singleton at each call, through reflection on its private field.
        Field field = IDCardManager.class.getDeclaredField("viewEvent");
        field.setAccessible(true);
        return (ViewEvent) field.get(IDCardManager.getInstance());
    }

    /** Whether the engine was last asked for the portrait side. */
    static boolean askedForPortrait() throws Exception {
        // Reflects on the singleton's private flag, read fresh at each call.
        Field field = IDCardManager.class.getDeclaredField("front");
        field.setAccessible(true);
        return field.getBoolean(IDCardManager.getInstance());
    }

    /**
     * Type 1 is a portrait-side result and 2 the emblem side, going by the tips the screens show;
     * isComplete 1 marks an unobstructed card, while 0 gives the occlusion tip.
     */
    static EXIDCardResult card(int type) {
        EXIDCardResult card = new EXIDCardResult();
        card.type = type;
        card.isComplete = 1;
        card.cardnum = "110101199001011234";
        card.name = "张三";
        card.office = "北京市公安局";
        // The end date after "-" reaches the page reformatted, 20350101 becoming "2035-01-01".
        card.validdate = "20150101-20350101";
        card.stdCardIm = Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888);
        return card;
    }

    /** An error reply to an upload closes the screen. */
    private static void waitForReply(final Activity scanner) throws Exception {
        // Polls until the screen is finishing, then idles the main looper so the tips and
        // callbacks it queued have run.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void bothSidesAreUploadedAndSentToThePage() throws Exception {
        final OpenMainActivity page = WebScreen.open().get();
        // One reply serves both uploads, so the front path and the back secret both come from it.
        server.reply = "{\"error_no\":\"0\",\"results\":[{\"filepath\":\"/id/1.jpg\",\"secret\":\"s1\"}]}".getBytes();
        IntentTransformer transformer = transformer("4,5", server.url("/upload"));
        // A pair with no value before the others, and a value holding "=".
        transformer.setRequestParam("op_station=&funcNo=501510&token=ab==");
        TKIDScannerMainActivity scanner = start(TKIDScannerMainActivity.class, transformer);
        assertEquals("请扫描身份证人像面", ((TextView) scanner.findViewById(R.id.tips1)).getText());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.btn_album_id).getVisibility());
        assertEquals(View.GONE, scanner.findViewById(R.id.btn_take_id).getVisibility());

        // An emblem-side card while the portrait side is expected only repeats the request;
        // nothing is uploaded.
        engine().onCardDetected(card(2));
        assertEquals("请扫描身份证人像面", WebScreen.tip());
        EXIDCardResult covered = card(1);
        covered.isComplete = 0;
        engine().onCardDetected(covered);
        assertEquals("照片有遮挡，请按照下方规范指引重新扫描", WebScreen.tip());
        engine().onCardDetected(card(1));
        final TextView tips = (TextView) scanner.findViewById(R.id.tips1);
        // The front side is uploaded; the screen stays open for the back side.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tip changes on the main looper after the upload replies, so each poll drains
                // it first.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return "请扫描身份证国徽面".equals(tips.getText().toString());
            }
        });
        assertFalse(scanner.isFinishing());
        String upload = server.requests.get(0);
        // The file part takes its field name from fileUploadKey and its file name from userId and
        // imgType.
        assertTrue(upload.contains("name=\"idFile\"; filename=\"u1_4.jpg\""));
        assertTrue(upload.contains("name=\"funcNo\"\r\n\r\n501510") && upload.contains("idfrontimg"));
        // Each pair is split at its first "=" only, so "ab==" arrives whole.
        assertTrue(upload.contains("name=\"token\"\r\n\r\nab==\r\n"));

        engine().onCardDetected(card(2));
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return WebScreen.lastMessage(page) != null;
            }
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Two uploads in all, the second marked as the back image.
        assertEquals(2, server.requests.size());
        assertTrue(server.requests.get(1).contains("idbackimg"));
        JSONObject message = WebScreen.lastMessage(page);
        assertEquals("60050", message.getString("funcNo"));
        assertEquals("张三", message.getString("custName"));
        assertEquals("/id/1.jpg", message.getString("frontFilePath"));
        assertEquals("2035-01-01", message.getString("idendDate"));
        assertEquals("s1", message.getString("backSecret"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void serverErrorsLoginTimeoutAndAlbumPhotos() throws Exception {
        final String[] timeout = new String[1];
        TKOpenLoginStateListener listener = new TKOpenLoginStateListener() {
            @Override
            public boolean onLoginTimeout(Context context, String url) {
                timeout[0] = url;
                return true;
            }
        };
        TKOpenPluginManager.addLoginStateListeners(listener);
        server.reply = "{\"error_no\":\"-999\"}".getBytes();
        TKIDScannerMainActivity scanner = start(TKIDScannerMainActivity.class, transformer("5", server.url("/u")));
        engine().onCardDetected(card(2));
        waitForReply(scanner);
        // A "-999" reply goes to the login-timeout listeners with the upload URL.
        assertEquals(server.url("/u"), timeout[0]);
        // Listeners are static; removing this one keeps it out of later tests.
        TKOpenPluginManager.removeLoginStateListeners(listener);

        server.reply = "{\"error_no\":\"-1\",\"error_info\":\"照片不清晰\"}".getBytes();
        scanner = start(TKIDScannerMainActivity.class, transformer("5", server.url("/u")));
        engine().onCardDetected(card(2));
        waitForReply(scanner);
        // Any other error shows the reply's error_info as a tip and closes the screen.
        assertEquals("照片不清晰", WebScreen.tip());

        // A card without its image: nothing saved by an earlier scan is uploaded for it.
        scanner = start(TKIDScannerMainActivity.class, transformer("5", server.url("/u")));
        EXIDCardResult bare = card(2);
        bare.stdCardIm = null;
        engine().onCardDetected(bare);
        assertEquals("图片路径异常,请重试!", WebScreen.tip());
        assertTrue(scanner.isFinishing());
        // Still the two uploads from the error cases above.
        assertEquals(2, server.requests.size());

        scanner = start(TKIDScannerMainActivity.class, transformer("4", server.url("/u")));
        // The album button asks for a photo with ACTION_PICK and waits for its result.
        scanner.findViewById(R.id.btn_album_id).performClick();
        Intent album = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The card's bitmap is saved to the cache directory and returned as the picked photo's
        // URI; recognizing it ends in "识别失败".
        String photo = BitmapUtils.saveBitmap(card(1).stdCardIm, scanner.getCacheDir().getPath(), "p.jpg");
        shadowOf(scanner).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new java.io.File(photo))));
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "识别失败".equals(WebScreen.tip());
            }
        });
        // The recognition's thread ends with it.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches every live thread's stack for a frame of the screen's nested or
                // anonymous classes; the wait ends once none is left.
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        if (frame.getClassName().startsWith(TKIDScannerMainActivity.class.getName() + "$")) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void olderScreenPassesTheFieldsOnWithoutUploading() throws Exception {
        OpenMainActivity page = WebScreen.open().get();
        // upload_id_type 0 makes this screen send the recognized fields to the page without
        // uploading.
        TKIDScannerMainActivity_Backup scanner = Robolectric.buildActivity(TKIDScannerMainActivity_Backup.class,
                new Intent().putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer("4,5", server.url("/u")))
                        .putExtra("upload_id_type", 0)).setup().get();
        // The engine starts on the portrait side and is switched to the emblem side once the front
        // is accepted.
        assertTrue(askedForPortrait());
        scanner.onRecSuccess(0, card(1));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(askedForPortrait());
        scanner.onRecSuccess(0, card(2));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JSONObject message = WebScreen.lastMessage(page);
        assertEquals("60050", message.getString("funcNo"));
        assertEquals("110101199001011234", message.getString("idNo"));
        // The front image travels as a JPEG data URL instead of a server path.
        assertTrue(message.getString("frontBase64").startsWith("data:image/jpg;base64,"));
        assertEquals("2035-01-01", message.getString("idendDate"));
        assertTrue(scanner.isFinishing());
        // No request reached the server.
        assertEquals(0, server.requests.size());
    }

    @Test
    public void olderScreenUploadsEachSideAndScansItAgainAfterAnError() throws Exception {
        // Without its parameters the screen closes.
        assertTrue(Robolectric.buildActivity(TKIDScannerMainActivity_Backup.class, new Intent()).setup().get().isFinishing());

        final OpenMainActivity page = WebScreen.open().get();
        // The first front upload fails.
        server.reply = "{\"error_no\":\"-1\",\"error_info\":\"照片不清晰\"}".getBytes();
        TKIDScannerMainActivity_Backup scanner = start(TKIDScannerMainActivity_Backup.class, transformer("4,5", server.url("/u")));
        scanner.onRecSuccess(0, card(1));
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "照片不清晰".equals(WebScreen.tip());
            }
        });
        // After a failed upload the screen stays open and the engine is still asked for the
        // portrait side, so the same side is scanned again.
        assertFalse(scanner.isFinishing());
        assertTrue(askedForPortrait());

        // The next reply succeeds; it serves the retried front and the back.
        server.reply = "{\"error_no\":\"0\",\"results\":[{\"filepath\":\"/id/2.jpg\",\"secret\":\"s2\"}]}".getBytes();
        scanner.onRecSuccess(0, card(1));
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                // Each poll drains the main looper before checking whether the engine moved to the
                // emblem side.
                return !askedForPortrait();
            }
        });
        assertFalse(scanner.isFinishing());
        EXIDCardResult back = card(2);
        // An end date of "长期" instead of a date range still completes the flow.
        back.validdate = "长期";
        scanner.onRecSuccess(0, back);
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return WebScreen.lastMessage(page) != null;
            }
        });
        JSONObject message = WebScreen.lastMessage(page);
        assertEquals("/id/2.jpg", message.getString("frontFilePath"));
        assertEquals("s2", message.getString("backSecret"));
        // Three uploads: the failed front, its retry, and the back.
        assertEquals(3, server.requests.size());
        // The replies' secrets stay out of the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains("s2"));
        }
    }
}
