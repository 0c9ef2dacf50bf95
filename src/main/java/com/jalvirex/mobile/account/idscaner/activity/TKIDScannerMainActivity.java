/*
 * Drives an ID card capture for one or two card sides, listed as "4" and "5" in a comma-separated
 * type string, and sends the collected fields to the calling module. initData parses that list and
 * the upload mode, and onCreate picks the first side and starts the live scanner. The user may
 * instead take a photo or pick one from the album; those images are recognised on a worker thread,
 * and the result reaches onRecSuccess through mHandle on the main thread. onRecSuccess saves the
 * card image and fills idJsonObj, then either uploads it (adding the server's file path and
 * secret) or goes straight to onUploadSuccess. onUploadSuccess moves to the next side or posts
 * idJsonObj once and finishes, so image_type, currentImageIndex, filePath, base64Str and idJsonObj
 * are shared across every step.
 */
package com.jalvirex.mobile.account.idscaner.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.google.gson.Gson;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.mobile.account.idscaner.IDScannerHolder;
import com.jalvirex.mobile.account.idscaner.R;
import com.jalvirex.mobile.account.idscaner.data.IdentityCard;
import com.jalvirex.mobile.account.idscaner.requests.UploadOcrFileRequest;

import exocr.engine.EngineManager;
import exocr.exocrengine.EXIDCardResult;
import exocr.idcard.IDCardManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TKIDScannerMainActivity extends OpenAcBaseActivity {

    @Deprecated
    private static final int REQ_CODE_CAPTURE = 100;
    private static final int REQ_CODE_TAKEPIC = 101;//拍照
    private static final int REQ_CODE_ALBUM = 102;//相册
    private static final int MSG_PHOTO_REC_SUCCESS = 0x0;//OCR识别成功
    private static final int MSG_PHOTO_REC_FAILED = -1;//OCR识别失败（无结果+识别异常）
    /**
     * Last recognised card, overwritten on each onRecSuccess call whether it came from the live
     * scanner or from a photo.
     */
    public static EXIDCardResult result;
    /**
     * -1 means no side has been chosen yet; nextImageType moves it to 0 on its first successful
     * call.
     */
    private int currentImageIndex = -1;
    private ImageView image;
    private IDScannerHolder scannerHolder;
    /**
     * Set to true in onRecSuccess; it picks is_ocr "0" versus "1" in uploadImg and whether the
     * upload reply is merged directly or passed to onOCRResult.
     */
    private boolean isAutoMode = true;

    /**
     * Sides parsed from the type string, e.g. ["4", "5"]; image_type holds the entry at
     * currentImageIndex and is used to label the upload, name the saved file and check
     * orientation.
     */
    private String[] image_types;
    private String image_type;
    /**
     * Folder for saved card images: external SD card path plus the VIDEO_SAVE_PATH config value;
     * it stays null if the card path lookup throws.
     */
    private String PATH;
    /**
     * Path of the card image saved by displayPhoto; reset before each save and required non-empty
     * by uploadImg.
     */
    private static String filePath;
    /**
     * With the native value this activity uploads the image itself; any other value skips the
     * upload and goes straight to onUploadSuccess.
     */
    private int uploadType = BaseConstant.UPLOAD_ID_TYPE_NATIVE;
    /**
     * Data URI of the saved image, put into idJsonObj as frontBase64 or backBase64.
     */
    String base64Str = null;
    /**
     * One object gathers the fields of every side, so with two sides the front and back keys end
     * up together in the single message sent by postMessageToH5.
     */
    private JSONObject idJsonObj = new JSONObject();

    @Override
    protected boolean enableStatusBarColor() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // image_types is only set in initData; if it is still null, nextImageType returns false
        // and no scanner starts. On recreation with saved state the scanner is not started here.
        if (savedInstanceState == null && nextImageType()) {
            startScanner();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_id_card_view;
    }

    /**
     * Used after a failed recognition or path lookup: waits 800 ms so the tip can be seen, then
     * restarts the scanner unless the activity is already finishing.
     */
    private void restartScannerDelay() {
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    startScanner();
                }
            }
        }, 800);
    }


    /**
     * Creates and configures the holder only once, turning on the album and take-photo buttons
     * when the transformer flags are "1"; later calls only restart it. start receives true when
     * the current side is "4". Live scan results go straight to onRecSuccess without the side
     * check used for photos.
     */
    private void startScanner() {
        if (scannerHolder == null) {
            scannerHolder = new IDScannerHolder(this);
            scannerHolder.setUseAlbum("1".equals(transformer.getIsAlbum()));
            scannerHolder.setUseTake("1".equals(transformer.getIsTake()));
            scannerHolder.setTopTips(transformer.getTopTips());
            scannerHolder.setBottomTips(transformer.getBottomTips());
            scannerHolder.setViewEvent(new IDScannerHolder.ScannerEventListener() {
                @Override
                public void onBack(View v) {
                    TKIDScannerMainActivity.this.finish();
                }

                @Override
                public void onSwitchTake(View v) {
                    startTakePhoto();
                }

                @Override
                public void onSwitchAlbum(View v) {
                    startAlbum();
                }

                @Override
                public void onResult(EXIDCardResult result) {
                    onRecSuccess(result);
                }
            });
            scannerHolder.init();
        }
        scannerHolder.start("4".equals(image_type));
    }

    /**
     * 解析图片类型 image_type 有4 5 两种，page上分隔符是逗号，也就是 需要识别两张传 image_type=4,5
     *
     * @param imageType
     */
    private void dispatchImageType(String imageType) {
        // "4,5" gives two sides and "4" gives one; more than two entries shows a tip and finishes.
        // A null string makes split throw, which the catch in initData handles.
        image_types = imageType.split(",");
        if (image_types.length <= 0 || image_types.length > 2) {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Walk through for ["4", "5"]: first call sets index 0 and image_type "4", second sets index 1
     * and "5", both returning true; a third call returns false and leaves image_type at "5". A
     * null or empty array always returns false.
     */
    private boolean nextImageType() {
        boolean result = false;
        if (image_types != null && image_types.length >= 1) {
            if (currentImageIndex == -1) {
                currentImageIndex = 0;
            } else if (currentImageIndex < image_types.length - 1) {
                //当前索引不是数组里的最后一位
                currentImageIndex++;
            } else {
                return result;
            }
            image_type = image_types[currentImageIndex];
            result = true;
        }
        return result;
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void initViews() {
        setLockTips("正在识别身份证照片,请稍后...");
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            // If the SD card path lookup throws, the user is asked to check storage permission and
            // the activity finishes.
            PATH = DirectoryLoader.getExtSDCardPath() + ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
        } catch (IOException e) {
            Toast.makeText(this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            finish();
        }

        try {
            if (transformer != null) {
                String img_type = transformer.getImgType();
                Log.e("asos", "img_type == " + img_type);
                dispatchImageType(img_type);
                // An upload mode passed in the intent overrides the transformer's own setting.
                if (getIntent().hasExtra(BaseConstant.KEY_UPLOAD_ID_TYPE)) {
                    uploadType = getIntent().getIntExtra(BaseConstant.KEY_UPLOAD_ID_TYPE, BaseConstant.UPLOAD_ID_TYPE_NATIVE);
                } else {
                    uploadType = transformer.getIsAppUpload();
                }
            } else {
                Toast.makeText(this, "参数异常!", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception ex) {
            Toast.makeText(this, "参数异常!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    @Override
    protected void setListeners() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From the photo screen, a cancel or missing data ends the whole activity, while an empty
        // album pick only returns to the live scanner.
        if (requestCode == REQ_CODE_TAKEPIC) {
            if (resultCode == RESULT_OK && data != null) {
                String photoFilePath = data.getStringExtra("filePath");
                recPhoto(photoFilePath);
            } else {
                //用户取消
                finish();
            }
        } else if (requestCode == REQ_CODE_ALBUM) {
            if (data != null && data.getData() != null) {
                Uri imgUri = data.getData();
                String photoFilePath = BitmapUtils.uri2FilePath(this, imgUri);
                // A content URI that cannot be turned into a file path shows a tip and restarts
                // the scanner after the usual delay.
                if (TextUtils.isEmpty(photoFilePath)) {
                    Common.tips(this, "获取照片路径失败，请重试");
                    restartScannerDelay();
                } else {
                    recPhoto(photoFilePath);
                }
            } else {
                startScanner();
            }
        }
    }

    private void startTakePhoto() {
        // The photo screen sends its result back as a "filePath" string extra, read in
        // onActivityResult.
        Intent intent = new Intent(this, IdentityPhotoActivity.class);
        //设置拍照结果的返回处理方式
        intent.putExtra(IdentityPhotoActivity.RESULT_TYPE, IdentityPhotoActivity.RESULT_TYPE_PHOTO);
        intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
        startActivityForResult(intent, REQ_CODE_TAKEPIC);
    }

    /**
     * 打开系统相册
     */
    private void startAlbum() {
        Intent intent = new Intent();
        // ACTION_PICK is tried first; if no app handles it, ACTION_GET_CONTENT is sent with the
        // same request code so onActivityResult treats both the same way.
        try {
            intent.setType("image/*");// 查看类型
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQ_CODE_ALBUM);
        } catch (ActivityNotFoundException ex1) {
            Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
            intent2.setType("image/*");
            intent2.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent2, REQ_CODE_ALBUM);
        }
    }


    /**
     * 照片识别
     *
     * @param photoFilePath 照片文件
     */
    private void recPhoto(final String photoFilePath) {
        System.gc();
        // A null bitmap skips recognition and sends the "image read failed" message, which shows a
        // tip and restarts the scanner.
        final Bitmap bitmap = PictureUtils.loadBitmapWithFile(photoFilePath);
        if (bitmap != null) {
            setLockTips("正在识别，请稍等");
            showProgress();
            // 初始化引擎
            EngineManager.getInstance().initEngine(this);
            // 开辟线程进行识别
            new Thread() {
                public void run() {
                    // Looper.loop below keeps this worker thread alive until one of the two
                    // callbacks calls quit.
                    Looper.prepare();
                    IDCardManager.getInstance().recPhoto(bitmap, new IDCardManager.PhotoCallBack() {
                        @Override
                        public void onPhotoRecSuccess(EXIDCardResult exidCardResult) {
                            bitmap.recycle();//回收资源
                            System.gc();
                            dismissProgress();
                            // 在这里释放识别引擎。注意：上面一句dismiss放在了释放操作之前，是为了防止释放期间造成用户以为UI卡死的错觉。
                            EngineManager.getInstance().finishEngine();
                            // The recognition is done, so this thread's looper ends and the thread
                            // with it.
                            Looper.myLooper().quit();
                            Message message;
                            // Type 0 means no card was read; any other type must still match the
                            // side being scanned before it counts as success.
                            if (exidCardResult.type == 0) {
                                message = mHandle.obtainMessage(MSG_PHOTO_REC_FAILED);
                                message.obj = "识别失败";
                            } else {
                                String errorInfo = checkOrientation(exidCardResult);
                                if (errorInfo != null) {
                                    message = mHandle.obtainMessage(MSG_PHOTO_REC_FAILED);
                                    message.obj = errorInfo;
                                } else {
                                    message = mHandle.obtainMessage(MSG_PHOTO_REC_SUCCESS);
                                    message.obj = exidCardResult;
                                }
                            }
                            mHandle.sendMessage(message);
                        }

                        // Side "4" needs result type 1 and side "5" needs type 2; any other
                        // image_type passes. For example, scanning side "4" but getting type 2
                        // returns the portrait-side tip, and the handler restarts the scanner 800
                        // ms later.
                        private String checkOrientation(EXIDCardResult exidCardResult) {
                            if (image_type.equals("4")) {
                                if (exidCardResult.type != 1) {
                                    return "请扫描身份证人像面";
                                }
                            } else if (image_type.equals("5")) {
                                if (exidCardResult.type != 2) {
                                    return "请扫描身份证国徽面";
                                }
                            }
                            return null;
                        }

                        @Override
                        public void onPhotoRecFailed(Bitmap failedBitmap) {
                            bitmap.recycle();//回收资源
                            System.gc();
                            dismissProgress();
                            // 在这里释放识别引擎。注意：上面一句dismiss放在了释放操作之前，是为了防止释放期间造成用户以为UI卡死的错觉。
                            EngineManager.getInstance().finishEngine();
                            Looper.myLooper().quit();
                            Message message = mHandle.obtainMessage(MSG_PHOTO_REC_FAILED);
                            message.obj = "识别失败";
                            mHandle.sendMessage(message);
                        }
                    });
                    Looper.loop();//必须
                }
            }.start();
        } else {
            Message message = mHandle.obtainMessage(MSG_PHOTO_REC_FAILED);
            message.obj = "图片读取失败";
            mHandle.sendMessage(message);
        }
    }

    /**
     * Bound to the main looper so the results from the worker thread and the tips run on the UI
     * thread; a failure without a text falls back to the default message.
     */
    private Handler mHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PHOTO_REC_SUCCESS) {
                onRecSuccess((EXIDCardResult) msg.obj);
            } else if (MSG_PHOTO_REC_FAILED == msg.what) {
                String info = msg.obj != null ? String.valueOf(msg.obj) : "识别失败";
                Common.tips(TKIDScannerMainActivity.this, info);
                restartScannerDelay();
            }
        }
    };

    /**
     * 照片识别成功回调
     *
     * @param exidCardResult
     */
    public void onRecSuccess(EXIDCardResult exidCardResult) {
        // A null result shows a tip and finishes instead of restarting the scanner.
        result = exidCardResult;
        if (result != null) {//转换成功并有结果
            isAutoMode = true;//自动模式 0 手动模式 1
            Bitmap bitmap = result.stdCardIm;
            // When the card bitmap is missing or saving fails, base64Str and filePath stay empty,
            // so nothing from an earlier scan is taken for this card.
            base64Str = null;
            filePath = null;
            try {
                // displayPhoto sets both filePath and base64Str; any error, including running out
                // of memory, is swallowed and leaves both null, which makes uploadImg finish with
                // a path error in native mode.
                if (bitmap != null) {
                    Log.e("asos", "newBitmap != null");
                    base64Str = displayPhoto(bitmap, false);
                } else {
                    Log.e("asos", "newBitmap == null");
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The fields are chosen by the recognised type rather than image_type: type 1 fills
            // the front fields, any other type fills the back fields.
            if (result.type == 1) {
                try {
                    idJsonObj.put("errorNo", "0");
                    idJsonObj.put("img_type", "4");
                    idJsonObj.put("idNo", result.cardnum);
                    idJsonObj.put("custName", result.name);
                    idJsonObj.put("native", result.address);
                    idJsonObj.put("birthday", result.birth);
                    idJsonObj.put("ethnicName", result.nation);
                    idJsonObj.put("userSex", result.sex);
                    idJsonObj.put("frontBase64", base64Str);
                    idJsonObj.put("isComplete", result.isComplete);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                String validdate = result.validdate;//身份证有效日期，起始、结束中间以 - 分隔
                try {
                    // For "20150101-20350101" the parts become "2015-01-01" and "2035-01-01". With
                    // fewer than two parts the index error is caught after img_type and policeOrg
                    // are put but before the dates; a null validdate throws before anything is
                    // put.
                    String[] dates = validdate.split("-");
                    idJsonObj.put("img_type", "5");
                    idJsonObj.put("policeOrg", result.office);
                    String idbeginDate = formatDate(dates[0]);
                    String idendDate = formatDate(dates[1]);
                    idJsonObj.put("idbeginDate", idbeginDate);
                    idJsonObj.put("idendDate", idendDate);
                    idJsonObj.put("backBase64", base64Str);
                    idJsonObj.put("isComplete", result.isComplete);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (BaseConstant.UPLOAD_ID_TYPE_NATIVE == uploadType) {
                uploadImg();
            } else {
                onUploadSuccess();
            }
        } else {
            Common.tips(this, "识别失败,请重试!");
            finish();
        }
    }


    /**
     * 上传图片
     */
    private void uploadImg() {
        // Without a saved file there is nothing to upload, so the activity finishes.
        if (TextUtils.isEmpty(filePath)) {
            Common.tips(this, "图片路径异常,请重试!");
            finish();
        } else {
            setLockTips("正在上传身份证照片,请稍后...");
            showProgress();
            // The parameters start from the transformer's map; the side becomes idfrontimg or
            // idbackimg, and both filePath and fileName carry the same local path.
            HashMap<String, String> mParameters = transformer.createParameterMap();
            if ("4".equals(image_type)) {
                mParameters.put("image_type", "idfrontimg");
            } else {
                mParameters.put("image_type", "idbackimg");
            }
            if (isAutoMode) {
                mParameters.put("is_ocr", "0");
            } else {
                mParameters.put("is_ocr", "1");
            }
            mParameters.put("filePath", filePath);
            mParameters.put("fileUploadKey", transformer.getFileUploadKey());
            mParameters.put("fileName", filePath);
            UploadOcrFileRequest uploadOcrFileRequest = new UploadOcrFileRequest(mParameters, new ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // Missing fields default to "-1" and a generic upload failure text, so a
                        // bare reply is treated as an error.
                        String error_no = jsonObject.optString("error_no", "-1");
                        String error_info = jsonObject.optString("error_info", "上传照片失败");

                        if (error_no.equals("0")) {//转换成功。

                            // In auto mode the locally read fields are kept and only the file path
                            // and secret from the first results entry are added for the current
                            // side.
                            if (isAutoMode) {//自动模式根据image_type复制：自动+双面  自动+正面 自动+反面
                                JSONArray results = jsonObject.getJSONArray("results");
                                JSONObject targetJO = results.getJSONObject(0);

                                Gson gson = new Gson();
                                IdentityCard ID = gson.fromJson(targetJO.toString(), IdentityCard.class);

                                if ("4".equals(image_type)) {
                                    idJsonObj.put("frontFilePath", ID.getFilepath());
                                    idJsonObj.put("frontSecret", ID.getSecret());
                                } else if ("5".equals(image_type)) {
                                    idJsonObj.put("backFilePath", ID.getFilepath());
                                    idJsonObj.put("backSecret", ID.getSecret());
                                }
                                onUploadSuccess();
                            } else {//手动--上传成功后，OCR请求成功：手动+双面  手动+正面 手动+反面
                                onOCRResult(jsonObject.toString());
                            }
                            // The side is done: onUploadSuccess or onOCRResult goes on from here.
                            return;
                        } else if (error_no.equals("-999")) {
                            // 登录超时
                            boolean handle = TKOpenPluginManager._notifyLoginTimeout(TKIDScannerMainActivity.this, transformer.getUrl());
                            if (!handle) {
                                Common.tips(TKIDScannerMainActivity.this, error_info);
                            }
                        } else {
                            Common.tips(TKIDScannerMainActivity.this, error_info);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after an error reply, including after a JSON parsing error.
                    dismissProgress();
                    finish();
                }

                @Override
                public void onErrorResponse(Exception e) {
                    // Any network failure closes the activity rather than retrying.
                    dismissProgress();
                    Toast.makeText(TKIDScannerMainActivity.this, "网络异常了，请重试！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            startTask(uploadOcrFileRequest);
        }
    }


    /**
     * 手动成功的回调
     *
     * @param result 回调结果
     */
    private void onOCRResult(String result) {
        // Parses the reply again; error_no and error_info are read with getString, so a missing
        // field throws and ends the activity. A non-zero error_no shows its text and restarts the
        // scanner for the same side. Sides other than "4" and "5" do nothing.
        Gson gson = new Gson();
        if ("4".equals(image_type)) {
            try {
                JSONObject wrapped = new JSONObject(result);
                String errorNo = wrapped.getString("error_no");
                String errorInfo = wrapped.getString("error_info");
                if ("0".equals(errorNo)) {//转换成功
                    JSONArray results = wrapped.getJSONArray("results");
                    JSONObject targetJO = results.getJSONObject(0);
                    IdentityCard ID = gson.fromJson(targetJO.toString(), IdentityCard.class);


                    // The front fields from the server replace any set earlier from the local
                    // recognition, and the base64 image and server file path are added.
                    idJsonObj.put("errorNo", "0");
                    idJsonObj.put("idNo", ID.getIdno());
                    idJsonObj.put("custName", ID.getCustname());
                    idJsonObj.put("native", ID.getNativeAddress());
                    idJsonObj.put("birthday", ID.getBirthday());
                    idJsonObj.put("ethnicName", ID.getEthnicname());
                    idJsonObj.put("frontBase64", base64Str);
                    idJsonObj.put("frontFilePath", ID.getFilepath());
                    idJsonObj.put("frontSecret", ID.getSecret());
                    onUploadSuccess();
                } else {
                    Common.tips(this, errorInfo);
                    restartScannerDelay();
                }
            } catch (JSONException e) {
                Common.tips(this, "获取身份证识别信息出错");
                finish();
            }

        } else if ("5".equals(image_type)) {
            try {
                JSONObject wrapped = new JSONObject(result);
                String errorNo = wrapped.getString("error_no");
                String errorInfo = wrapped.getString("error_info");
                if ("0".equals(errorNo)) {//转换成功
                    JSONArray results = wrapped.getJSONArray("results");
                    JSONObject targetJO = results.getJSONObject(0);
                    IdentityCard ID = gson.fromJson(targetJO.toString(), IdentityCard.class);
                    // As with the front, the server values replace the locally read office and
                    // dates for the back side.
                    idJsonObj.put("errorNo", "0");
                    idJsonObj.put("policeOrg", ID.getPoliceorg());
                    idJsonObj.put("idbeginDate", ID.getIdbegindate());
                    idJsonObj.put("idendDate", ID.getIdenddate());
                    idJsonObj.put("backBase64", base64Str);
                    idJsonObj.put("backFilePath", ID.getFilepath());
                    idJsonObj.put("backSecret", ID.getSecret());
                    onUploadSuccess();
                } else {
                    Common.tips(this, errorInfo);
                    restartScannerDelay();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Common.tips(this, "获取身份证识别信息出错");
                finish();
            }
        }
    }

    /**
     * When another side remains, nextImageType has already switched image_type, so after 800 ms
     * the scanner restarts for that side; otherwise the collected data is sent.
     */
    private void onUploadSuccess() {
        setLockTips("身份证识别成功");
        if (!nextImageType()) {
            postMessageToH5();
        } else {
            //双面
            ThinkiveInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    startScanner();
                }
            }, 800);
        }
    }

    private void postMessageToH5() {
        // Sends idJsonObj under message number 60050 to the transformer's module, then closes 666
        // ms later after hiding the progress.
        AppMessage appMessage = new AppMessage(transformer.getModuleName(), 60050, idJsonObj);
        MessageManager.getInstance(this).sendMessage(appMessage);
        ThinkiveInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                finish();
            }
        }, 666);
    }

    /**
     * Finishes without a transition animation and stops the scanner; the holder itself is released
     * only in onDestroy.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        if (scannerHolder != null) {
            scannerHolder.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scannerHolder != null) {
            scannerHolder.release();
            scannerHolder = null;
        }
    }

    /**
     * 展示照片
     *
     * @param isCropFull true 截取OCR范围图片 false展示扫描图片
     */
    private String displayPhoto(Bitmap bitmap, boolean isCropFull) {
        // When cropping, fixed fractions of the bitmap are kept: a 1000x600 image gives x=145,
        // y=73, width 728 and height 458. onRecSuccess passes false, so the full card image is
        // saved.
        if (isCropFull) {
            //暂时 自定义扫描框固定
            int recWidth = bitmap.getWidth();
            int recHeight = bitmap.getHeight();

            int x = (int) (recWidth * 0.145);
            int y = (int) (recHeight * 0.123);
            int width = (int) (recWidth * 0.728);
            int height = (int) (recHeight * 0.764);
            bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
            Log.e("asos", "corners  [ " + x + ", " + y + ", " + width + ", " + height + "]");
        }
        //Add save file
        filePath = PictureUtils.saveBitmap(TKIDScannerMainActivity.this, bitmap, PATH, transformer.getUserId() + "_" + image_type + ".jpg");

        // The image is reloaded from the saved file so the base64 text is built from the file
        // being uploaded, then given a jpg data URI prefix.
        bitmap = PictureUtils.loadBitmapWithFile(filePath);

        String bitmapStr = BitmapUtils.bitmapToBase64(bitmap);
        return "data:image/jpg;base64," + bitmapStr;
    }

    /**
     * Turns "20150101" into "2015-01-01"; text that does not parse as yyyyMMdd is returned
     * unchanged.
     */
    private String formatDate(String oldDateStr) {
        String newDateStr = oldDateStr;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf1.parse(oldDateStr);
            newDateStr = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateStr;
    }
}
