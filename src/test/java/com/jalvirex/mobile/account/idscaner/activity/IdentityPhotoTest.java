/*
 * Robolectric tests drive IdentityPhotoActivity through taking an ID-card emblem-side photo, from
 * a camera frame and from the album. Each picture enters the activity through onMyJpegCallback or
 * an album result. The activity writes it to the saved file and shows a review. The shared
 * take-photo button then either reshoots via reload or confirms, which returns the file path and
 * finishes. The @Before method must run first, because both tests read back the file the activity
 * writes under external storage.
 */
package com.jalvirex.mobile.account.idscaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thinkive.framework.TestServer;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;
import com.jalvirex.mobile.account.idscaner.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdentityPhotoTest {
    /**
     * Fixed location where, in these tests, the activity writes the picture it keeps; both tests
     * decode it to check the result.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "jalvirex/open/u1_5.jpg");

    @Before
    public void storage() {
        // Runs before each test: the shadow storage is marked mounted and write permission
        // granted, so that the activity can write the saved file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Blocks until TestServer.waitFor sees the take-photo button labelled "识别". The tests treat
     * that label as the sign that processing finished and the review is showing.
     */
    private static void waitForReview(final IdentityPhotoActivity activity) throws Exception {
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "识别".equals(((Button) activity.findViewById(R.id.fxc_kh_takephoto_btn_takephoto))
                        .getText().toString());
            }
        });
    }

    /**
     * Reads OpenPhotoView's private mCamera by reflection, where null means no camera is open.
     * Renaming that field breaks both camera assertions.
     */
    private static Object camera(IdentityPhotoActivity activity) throws Exception {
        Field field = OpenPhotoView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return field.get(activity.findViewById(R.id.fxc_kh_takephoto_surface));
    }

    @Test
    public void takenPictureIsCroppedSavedReviewedAndReturned() throws Exception {
        IntentTransformer transformer = IdCardScannerTest.transformer("5", "");
        // With album set to "0", the select-photo button is expected to stay hidden (checked
        // below).
        transformer.setIsAlbum("0");
        ActivityController<IdentityPhotoActivity> controller = Robolectric.buildActivity(IdentityPhotoActivity.class,
                new Intent().putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer)).setup();
        IdentityPhotoActivity activity = controller.get();
        assertEquals("拍摄身份证国徽照片", ((TextView) activity.findViewById(R.id.fxc_kh_takephoto_tv_notice1)).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fxc_kh_takephoto_img_guohui).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fxc_kh_takephoto_img_touxiang).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fxc_kh_takephoto_btn_selectphoto).getVisibility());
        // Left at once, the screen does not open the camera behind the user; back, it does.
        controller.pause();
        // Idling a full second lets any delayed camera opening run, so the null check that follows
        // means the paused screen really stayed closed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(camera(activity));
        controller.resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(camera(activity));

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 800×480 JPEG stands in for the camera frame. The 567×371 asserted below is the
        // size the activity's crop produces from it.
        Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        activity.onMyJpegCallback(jpeg.toByteArray(), null);
        waitForReview(activity);
        Bitmap cropped = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(567, cropped.getWidth());
        assertEquals(371, cropped.getHeight());
        // The review shows the whole picture, fitted to the view's width and centred.
        ImageView review = (ImageView) activity.findViewById(R.id.fxc_kh_iv_takePhoto_idCard);
        assertEquals(View.VISIBLE, review.getVisibility());
        // The picture's own bounds are mapped through the view's matrix. With a 1-pixel tolerance,
        // left 0, right at the view width and a centre at half the height mean it is fitted to
        // width and centred vertically.
        RectF shown = new RectF(0, 0, 567, 371);
        review.getImageMatrix().mapRect(shown);
        assertEquals(0, shown.left, 1);
        assertEquals(review.getWidth(), shown.right, 1);
        assertEquals(review.getHeight() / 2f, shown.centerY(), 1);

        // Reload returns to shooting (label "拍照"). The second frame rewrites the same saved file
        // before the same button, now in review, confirms.
        activity.findViewById(R.id.fxc_kh_takephoto_btn_reload).performClick();
        assertEquals("拍照", ((Button) activity.findViewById(R.id.fxc_kh_takephoto_btn_takephoto)).getText().toString());
        activity.onMyJpegCallback(jpeg.toByteArray(), null);
        waitForReview(activity);
        activity.findViewById(R.id.fxc_kh_takephoto_btn_takephoto).performClick();
        // Confirming returns RESULT_OK with the saved path in the "filePath" extra and finishes
        // the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(saved.getPath(), shadowOf(activity).getResultIntent().getStringExtra("filePath"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneActionOpensTheAlbumAndSavesThePicture() throws Exception {
        IntentTransformer transformer = IdCardScannerTest.transformer("5", "");
        // With the "phone" action, the activity launches the album picker (ACTION_PICK) for a
        // result as soon as it starts.
        transformer.setAction("phone");
        IdentityPhotoActivity activity = IdCardScannerTest.start(IdentityPhotoActivity.class, transformer);
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // An 80×60 picture in the cache dir plays the album choice and is handed back as a file
        // Uri in the result.
        String picked = BitmapUtils.saveBitmap(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888),
                activity.getCacheDir().getPath(), "picked.jpg");
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
        waitForReview(activity);
        // The stored picture keeps the picked width of 80.
        assertEquals(80, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }
}
