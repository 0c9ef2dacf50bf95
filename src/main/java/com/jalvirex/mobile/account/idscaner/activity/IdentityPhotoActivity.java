/*
 * Runs a camera screen that photographs one side of an identity card, or imports a picture from
 * the album, and returns the saved file path. A capture arrives in onMyJpegCallback. It is
 * downscaled and cropped to the guide frame on a worker thread, then saved. Album picks come
 * through onActivityResult and are saved without the crop. Both paths post the saved path to
 * mHandler, whose message 0 switches the screen to showing the photo in onPhotoFinish. The capture
 * button's tag holds the mode: tag "0" shoots, tag "1" returns the path, and onReload goes back to
 * shooting.
 */
package com.jalvirex.mobile.account.idscaner.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.config.ConfigManager;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;
import com.jalvirex.fxc.open.base.widget.photoview.PhotoView;
import com.jalvirex.fxc.open.base.widget.photoview.PhotoViewAttacher;
import com.jalvirex.mobile.account.idscaner.R;

import java.io.IOException;

/**
 * 自定义拍照页面。
 * 实现自定义的拍照页面。
 */
public class IdentityPhotoActivity extends OpenAcBaseActivity implements OpenJpegCallback {
    /**
     * Tag values for takePhoto; the click handler compares the tag, not the button text, to choose
     * between capturing and returning the result.
     */
    private static final String ACTION_TAKE_PHOTO = "0";
    private static final String ACTION_RECOGNIZE_PHOTO = "1";
    private int actionType = 0;
    private OpenPhotoView photoView;
    private TextView noticeTitle;
    private TextView noticeTip;
    private PhotoViewAttacher mAttacher;
    private Button takePhoto;
    /**
     * Static, so the type list and encoded image outlive this instance; base64Str is cleared in
     * onDestroy.
     */
    protected static String img_type;
    protected static String base64Str;
    private TextView selectPhoto;
    private PhotoView idCard;
    private TextView reload;
    private Button back;
    private Bitmap idCardBM;
    private ImageView touxiang;
    private ImageView guohui;
    /**
     * Directory that postStoragePhoto saves into: the external card path followed by the
     * VIDEO_SAVE_PATH config value, set in initData.
     */
    private String PATH;
    /**返回WebView调起拍照识别页面的类型*/
    public static final String RESULT_TYPE = "result_type";
    /**result_type = 0 ocr识别,返回识别结果*/
    public static final int RESULT_TYPE_OCR = 0;
    /**result_type = 1 拍照，返回拍照路径*/
    public static final int RESULT_TYPE_PHOTO = 1;
    private String photoFilePath;
    /**
     * Only the first entry of the type list ends up here; see dispatchImageType.
     */
    private String currentImageType = "4";
    private String filename;//拍照后保存图片的文件名
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyLogger.e("IdentityPhotoActivity " + "onCreate");
        // With action "phone" the album picker opens at once. This relies on selectPhoto being
        // bound with its listener set by the time super.onCreate returns. onReload then closes the
        // screen instead of going back to the camera.
        if (!TextUtils.isEmpty(transformer.getAction())
                && transformer.getAction().equals("phone")) {//打开手机相册
            selectPhoto.performClick();
        }

    }
    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_idscanner_tackphoto;
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void findViews() {
        photoView = findViewById(R.id.fxc_kh_takephoto_surface);
        takePhoto = findViewById(R.id.fxc_kh_takephoto_btn_takephoto);
        selectPhoto = findViewById(R.id.fxc_kh_takephoto_btn_selectphoto);
        back = findViewById(R.id.fxc_kh_takephoto_btn_back);
        noticeTitle = findViewById(R.id.fxc_kh_takephoto_tv_notice1);
        noticeTip = findViewById(R.id.fxc_kh_takephoto_tv_notice2);
        idCard = findViewById(R.id.fxc_kh_iv_takePhoto_idCard);
        reload = findViewById(R.id.fxc_kh_takephoto_btn_reload);
        touxiang = findViewById(R.id.fxc_kh_takephoto_img_touxiang);
        guohui = findViewById(R.id.fxc_kh_takephoto_img_guohui);
    }
    @Override
    protected void initViews() {

        photoView.setCamera_Orientation(OpenPhotoView.BEHIND_CAMERA);
        photoView.setMyJpegCallback(this);

        takePhoto.setTag(ACTION_TAKE_PHOTO);

        // The album button shows only for "true" or "1"; any other value, null included, hides it.
        if (!"true".equals(transformer.getIsAlbum()) && !"1".equals(transformer.getIsAlbum())) {//不显示相册
            selectPhoto.setVisibility(View.GONE);
        } else {
            selectPhoto.setVisibility(View.VISIBLE);
        }
        setLockTips(transformer.getLockTips());
    }
    @Override
    protected void initData() {
        MyLogger.e("IdentityPhotoActivity" + " initData()");
        super.initData();
        // Without transformer nothing here can be set up, so the screen closes.
        if (transformer == null) {
            Common.tips(this, "数据异常");
            finish();
        } else {
            try {
                // If the external card path cannot be resolved, the screen closes with a hint
                // about storage permission.
                PATH = DirectoryLoader.getExtSDCardPath() + ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
            } catch (IOException e) {
                Toast.makeText(this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
                finish();
            }
            actionType = getIntent().getIntExtra(RESULT_TYPE, RESULT_TYPE_OCR);
            img_type = transformer.getImgType();

            // Picks the card side to shoot and sets the guide text and overlay image to match.
            dispatchImageType(img_type);

            rotateRunnable = new Runnable() {
                @Override
                public void run() {
                    idCard.setRotationBy(1);
                    rotaLoop();
                }
            };
        }
    }
    /**
     * Only the first entry of a comma list is used, and a list of one or two entries is accepted.
     * For "4,5" the entry is "4": filename becomes userId_4.jpg and the portrait guide shows.
     * "4,5,6" shows the data error tip and closes the screen. The file name is built before the
     * count check, so every capture of one side uses the same name.
     */
    private void dispatchImageType(String imageType) {
        String[] image_types = imageType.split(",");
        currentImageType = image_types[0];

        MyLogger.e("IdentityPhotoActivity " + " dispatchImageType currentImageType = " + currentImageType);

        filename = transformer.getUserId() + "_" + currentImageType + ".jpg";
        if (image_types.length > 0 && image_types.length <= 2) {
            switch (Integer.parseInt(currentImageType)) { //4:身份证正面 5:身份证背面
                case 4:
                    noticeTitle.setText("拍摄身份证人像照片");
                    noticeTip.setText("请将身份证人像面置于框内，尽可能对齐边缘");
                    touxiang.setVisibility(View.VISIBLE);
                    guohui.setVisibility(View.GONE);
                    break;
                case 5:
                    noticeTitle.setText("拍摄身份证国徽照片");
                    noticeTip.setText("请将身份证国徽面置于框内，尽可能对齐边缘");
                    touxiang.setVisibility(View.GONE);
                    guohui.setVisibility(View.VISIBLE);
                    break;

                default:
                    Common.tips(this, "数据异常");
                    finish();
                    break;
            }
        } else {
            Common.tips(this, "数据异常");
            finish();
        }
    }
    @Override
    protected void setListeners() {
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag "0" means shooting mode; after onPhotoFinish the tag is "1" and the same
                // button returns the saved path.
                if (takePhoto.getTag().equals(ACTION_TAKE_PHOTO)) {
                    // Re-enabled in onPhotoFinish, or in onMyJpegCallback when the capture does
                    // not decode, so repeated taps cannot start a second capture.
                    takePhoto.setEnabled(false);
                    photoView.takePicture();
                } else {
                    returnImg();
                }
            }
        });
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 is what onActivityResult handles. If no app answers ACTION_PICK,
                // the catch retries with ACTION_GET_CONTENT, the same type and the same code.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                try {
                    intent.setType("image/*");
                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                } catch (ActivityNotFoundException e) {
                    Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    mIntent.setType("image/*");
                    mIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(mIntent, 2);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole type list, so dispatchImageType picks the same first entry and
                // the same side again.
                onReload(img_type);
            }
        });
    }
    /**
     * Created while the activity is constructed on the main thread, so its messages run there.
     * Message 0 carries a saved file path and shows the photo; message 1 shows the album failure
     * tip. Worker threads touch the UI only through this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    photoFilePath = (String) msg.obj;
                    onPhotoFinish(photoFilePath);
                    break;
                case 1:
                    Common.tips(IdentityPhotoActivity.this, "获取图片失败,请重新从相册选择");
                    break;
                default:
                    break;
            }
        }
    };
    private float rotateCount = 0;
    private Runnable rotateRunnable;
    private void rotaLoop() {
        if (rotateCount == 0 || rotateCount % 90 != 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rotateCount += 1.5;
                    idCard.setRotationBy(1.5f);
                    rotaLoop();
                }
            }, 10);
        } else {
            rotateCount = 0;
            mHandler.removeCallbacks(rotateRunnable);
        }
    }
    /**
     * Hands back the path stored from the last message 0, under "filePath" with RESULT_OK, and
     * closes the screen.
     */
    private void returnImg() {
        Intent data = new Intent();
        data.putExtra("filePath", photoFilePath);
        setResult(RESULT_OK, data);
        finish();
    }
    /**
     * Runs on the main thread from mHandler. It decodes the saved file and keeps a base64 data URI
     * copy in the static base64Str. It shows the image in idCard with zoom handling, hides the
     * preview, guides and album button, and turns the capture button into the recognise button.
     */
    private void onPhotoFinish(String filePath) {
        photoView.setVisibility(View.GONE);
        idCardBM = BitmapFactory.decodeFile(filePath);
        base64Str = "data:image/jpg;base64," + BitmapUtils.bitmapToBase64(idCardBM);
        idCard.setImageBitmap(idCardBM);
        // The attacher is kept so onReload and onDestroy can release it.
        mAttacher = new PhotoViewAttacher(idCard);
        mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
        mAttacher.setOnSingleFlingListener(new SingleFlingListener());

        idCard.setVisibility(View.VISIBLE);
        reload.setVisibility(View.VISIBLE);
        noticeTitle.setVisibility(View.INVISIBLE);
        noticeTip.setVisibility(View.INVISIBLE);
        touxiang.setVisibility(View.GONE);
        guohui.setVisibility(View.GONE);
        takePhoto.setText("识别");
        takePhoto.setTag(ACTION_RECOGNIZE_PHOTO);

        selectPhoto.setVisibility(View.GONE);
        back.setVisibility(View.INVISIBLE);
        takePhoto.setEnabled(true);
    }
    private void onReload(String imgTypes) {
        if (!TextUtils.isEmpty(transformer.getAction())
                && transformer.getAction().equals("phone")) {//从手机相册进入时直接关闭
            finish();
            return;
        }
        // The preview restarts first, and mHandler swaps idCard back to photoView half a second
        // later, so the taken photo stays on screen while the camera comes back.
        photoView.startPreView();

        dispatchImageType(imgTypes);

        noticeTitle.setVisibility(View.VISIBLE);
        noticeTip.setVisibility(View.VISIBLE);

        idCardBM = null;
        // Only the reference is dropped here; onDestroy recycles just the bitmap still held at
        // that time.
        reload.setVisibility(View.INVISIBLE);

        takePhoto.setText("拍照");
        takePhoto.setTag(ACTION_TAKE_PHOTO);
        if (!"true".equals(transformer.getIsAlbum()) && !"1".equals(transformer.getIsAlbum())) {//不显示相册
            selectPhoto.setVisibility(View.GONE);
        } else {
            selectPhoto.setVisibility(View.VISIBLE);
        }
        back.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                idCard.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
            }
        }, 500);
        // Releases the zoom handling that onPhotoFinish attached; the next capture creates a new
        // attacher.
        mAttacher.cleanup();
    }
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only request code 2, the album pick, is acted on; any result other than RESULT_OK just
        // shows the choose-or-shoot tip.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // A missing Uri goes straight to the failure tip through message 1.
                    if (data == null || data.getData() == null) {
                        mHandler.sendEmptyMessage(1);
                        break;
                    }
                    // Resolving the Uri to a path and decoding run off the main thread; the
                    // outcome returns through postStoragePhoto and mHandler.
                    Thread mThread = new Thread() {
                        @Override
                        public void run() {
                            Uri imgUri = data.getData();
                            final String strImgPath = BitmapUtils.uri2FilePath(IdentityPhotoActivity.this, imgUri);
                            if (TextUtils.isEmpty(strImgPath)) {
                                mHandler.sendEmptyMessage(1);
                            } else {
                                Bitmap photo = null;
                                try {
                                    //因为分辨率是不确定的，所以来个尺寸压缩
                                    System.gc();
                                    // Album images are saved as decoded, without the frame crop
                                    // that displayPhoto applies to camera captures.
                                    photo = PictureUtils.getSmallBitmap(strImgPath, 800, 480);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                postStoragePhoto(photo);
                            }
                        }
                    };
                    mThread.start();
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) { //取消
            Common.tips(this, "请选择照片或者拍照");
        } else {
            Common.tips(this, "请选择照片或者拍照");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 按识别区域比例裁剪图片后保存
     * @param photo
     */
    private void displayPhoto(Bitmap photo) {
        //识别区域
        int recWidth = photo.getWidth();
        int recHeight = photo.getHeight();
        // Crops to fixed fractions of the frame. For an 800 by 480 bitmap this gives x 99, y 60,
        // width 567, height 371, ending at 666 and 431. Because 0.124 + 0.709 and 0.126 + 0.774
        // stay below 1, the rectangle never runs past the bitmap edges.
        int x = (int) (recWidth * 0.124);
        int y = (int) (recHeight * 0.126);
        int width = (int) (recWidth * 0.709);
        int height = (int) (recHeight * 0.774);

        Bitmap bitmap = Bitmap.createBitmap(photo, x, y, width, height);
        postStoragePhoto(bitmap);
    }
    /**
     * 保存图片,拍摄与相册选择共用
     * @param photo
     */
    private void postStoragePhoto(Bitmap photo) {
        // Runs on the caller's worker thread, so saving never blocks the UI. A null or empty path
        // from saveBitmap becomes message 1, otherwise message 0 with the path.
        final String filepath = PictureUtils.saveBitmap(this, photo, PATH, filename);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(filepath)) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = filepath;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through finish, which also closes the camera; the key is still
        // passed on to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onRestart() {
        MyLogger.e("camera activity " + "onRestart");
        super.onRestart();
    }
    @Override
    protected void onPause() {
        MyLogger.e("camera activity " + "onPause");
        //关闭相机
        if (idCard.getVisibility() != View.VISIBLE) {
            photoView.close();
        }
        // A reopening that onResume posted and that has not run yet is taken back.
        mHandler.removeCallbacks(openCamera);
        super.onPause();
    }
    @Override
    protected void onResume() {
        MyLogger.e("camera activity " + "onResume");
        //打开相机
        if (idCard.getVisibility() != View.VISIBLE) {
            mHandler.postDelayed(openCamera, 200);
        }
        super.onResume();
    }
    /**
     * One shared instance, so onPause can cancel exactly the Runnable that onResume posted.
     */
    private final Runnable openCamera = new Runnable() {
        @Override
        public void run() {
            photoView.open(OpenPhotoView.BEHIND_CAMERA);
        }
    };
    @Override
    protected void onStop() {
        MyLogger.e("camera activity " + "onStop");
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        MyLogger.e("IdentityPhotoActivity activity " + "onDestroy");
        super.onDestroy();
        // Releases the camera, progress dialog, the held bitmap and the attacher, and clears the
        // static base64Str so a later screen does not see this image.
        photoView.close();
        dismissProgress();
        if (idCardBM != null) {
            idCardBM.recycle();
        }
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        base64Str = null;
    }
    @Override
    public void finish() {
        photoView.close(); //先关闭相机再finish
        super.finish();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onMyJpegCallback(final byte[] data, Camera camera) {
        // Logs the raw JPEG size in whole kilobytes; 2,500,000 bytes prints 2441KB.
        MyLogger.e(String.format("拍照原始图片大小为:%sKB", data.length / 1024));
        // Decoding and saving run on a new thread, away from the camera callback. If the decode
        // yields null, nothing is saved; the preview and the capture button come back to retake.
        Thread mThread = new Thread() {
            @Override
            public void run() {
                // Downscaled to fit 800 by 480 first; displayPhoto then crops, saves and posts the
                // path.
                Bitmap photo = PictureUtils.getSmallBitmap(data, 800, 480);
                if (photo != null) {
                    displayPhoto(photo);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            photoView.startPreView();
                            takePhoto.setEnabled(true);
                        }
                    });
                }
                System.gc(); // 回收
            }
        };
        mThread.start();
    }
    /**
     * The three listeners are attached in onPhotoFinish; the matrix and tap handlers do nothing.
     */
    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
        @Override
        public void onMatrixChanged(RectF rect) {
        }
    }
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view, float x, float y) {
        }
        @Override
        public void onOutsidePhotoTap() {
        }
    }
    private class SingleFlingListener implements PhotoViewAttacher.OnSingleFlingListener {
        /**
         * Returning true reports every fling as handled.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    }
}
