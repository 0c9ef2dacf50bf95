/*
 * Runs an ID card capture for one or two card sides: the ExOCR engine scans each side, the card
 * image is saved and base64-encoded, and the read fields are gathered into one JSON object that is
 * handed back to the H5 page as an app message. initData parses the requested sides into
 * image_types, and startScanner then opens the recognizer for the side at currentImageIndex. Each
 * successful scan either uploads the saved image and waits for the server reply, or, in the other
 * upload mode, moves straight on. Failures step currentImageIndex back so the same side is scanned
 * again. Once the index reaches the number of requested sides, the collected data is posted and
 * the screen closes.
 */
package com.jalvirex.mobile.account.idscaner.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.mobile.account.idscaner.IDCardManagerCompat;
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

public class TKIDScannerMainActivity_Backup extends OpenAcBaseActivity implements IDCardManager.IDCallBack {

    /**
     * Latest recognition result, set by onRecSuccess.
     */
    private EXIDCardResult result;
    private ImageView image;
    /**
     * Read as currentImageIndex - 1 for the side just captured, and as currentImageIndex for the
     * next side to scan.
     */
    private int currentImageIndex = 0; //已识别的证件图片数量
    /**
     * Requested sides in scan order: "4" is scanned and uploaded as the front, and "5" is stored
     * as the back.
     */
    private String[] image_types;
    /**
     * Static, so it outlives a single activity instance. displayPhoto sets it and uploadImg reads
     * it.
     */
    private static String filePath;
    private View customView;
    /**
     * Decides the is_ocr parameter, and whether an upload reply is handled in place or passed to
     * onOCRResult.
     */
    private boolean isAutoMode = true; //是否是自动模式
    private String img_type; //用户进入身份证照片采集界面时传过来的证件照片类型
    /**
     * Folder for saved card images: the external storage path plus the configured VIDEO_SAVE_PATH.
     */
    private String PATH;
    /**
     * With the native value each image is uploaded. Any other value skips the upload and only
     * collects the engine's fields.
     */
    private int uploadType = BaseConstant.UPLOAD_ID_TYPE_NATIVE;
    /**
     * 转成预览的图片的base64字符串
     */
    String base64Str = null;

    //回传到H5的身份证数据
    private JSONObject idJsonObj = new JSONObject();
    private Handler mHandler = new Handler();

    private boolean front = true;//true 正面 false 反面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 引擎授权
        EngineManager.getInstance().initEngine(this);
        // openDetecte clears the view the same way before every scan.
        IDCardManager.getInstance().setView(null);

        // On recreation from saved state, or when initData closed the screen, the scanner is not
        // started.
        if (savedInstanceState == null && !isFinishing()) {
            startScanner();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_id_card_view;
    }

    private void startScanner() {
        openDetecte(customView);
    }

    /**
     * 解析证件类型
     */
    private void dispatchImageType(String imageType) {
        // Types are comma separated, e.g. "4,5" means front then back. Only one or two entries are
        // accepted; otherwise, or with no type at all, the activity finishes.
        image_types = imageType == null ? new String[0] : imageType.split(",");
        // For example, "4,5,6" gives three entries and closes the screen. finish() does not return
        // early, so callers keep running after it.
        if (image_types.length <= 0 || image_types.length > 2) {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
            finish();
        }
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
            // If the storage path cannot be read, the screen closes, but the intent parameters are
            // still read below.
            PATH = DirectoryLoader.getExtSDCardPath() + ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
        } catch (IOException e) {
            Toast.makeText(this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            finish();
        }

        try {
            // Without transformer, img_type stays null, which dispatchImageType turns into an
            // empty list that closes the screen.
            if (transformer != null) {
                img_type = transformer.getImgType();
                // A missing extra falls back to native upload.
                uploadType = getIntent().getIntExtra(BaseConstant.KEY_UPLOAD_ID_TYPE, BaseConstant.UPLOAD_ID_TYPE_NATIVE);

                Log.e("asos", "img_type == " + img_type);
            } else {
                Toast.makeText(this, "参数异常!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "参数异常!", Toast.LENGTH_SHORT).show();
        }

        dispatchImageType(img_type);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 666 with RESULT_OK closes this screen as well.
        if (resultCode == RESULT_OK && requestCode == 666) {
            finish();
        }

    }

    /**
     * 上传图片到后台
     */
    private void uploadImg() {
        // filePath is empty when the engine gave no card image or saving failed. The flow then
        // ends instead of retrying.
        if (TextUtils.isEmpty(filePath)) {
            Common.tips(this, "图片路径异常,请重试!");
            finish();
        } else {
            setLockTips("正在上传身份证照片,请稍后...");
            showProgress();
            HashMap<String, String> mParameters = transformer.createParameterMap();
            // The side just captured; any type other than "4" is uploaded as the back image.
            if (image_types[currentImageIndex - 1].equals("4")) {
                mParameters.put("image_type", "idfrontimg");
            } else {
                mParameters.put("image_type", "idbackimg");
            }

            //0 自动识别，1OCR识别
            if (isAutoMode) {
                mParameters.put("is_ocr", "0");
            } else {
                mParameters.put("is_ocr", "1");
            }
            mParameters.put("filePath", filePath);
            mParameters.put("fileUploadKey", transformer.getFileUploadKey());
            mParameters.put("fileName", filePath);

            // The listener below drives the next step: record the file and move on, or step back
            // and rescan.
            startTask(new UploadOcrFileRequest(mParameters, new ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        Log.e("asos", "error_no == " + jsonObject.optString("error_no"));
                        // "results" is read before error_no is checked. A response without it ends
                        // in the JSONException catch.
                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        JSONObject targetJO = jsonArray.getJSONObject(0);
                        Gson gson = new Gson();
                        IdentityCard ID = gson.fromJson(targetJO.toString(), IdentityCard.class);
                        // A reply without error_no defaults to "-1" and is treated as a failure.
                        String error_no = jsonObject.optString("error_no", "-1");
                        String error_info = jsonObject.optString("error_info", "上传照片失败");

                        if (error_no.equals("0")) {
                            if (isAutoMode) {
                                // Only types "4" and "5" record a file path and secret; any other
                                // type still moves on.
                                if (image_types[currentImageIndex - 1].equals("4")) {
                                    idJsonObj.put("frontFilePath", ID.getFilepath());
                                    idJsonObj.put("frontSecret", ID.getSecret());
                                } else if (image_types[currentImageIndex - 1].equals("5")) {
                                    idJsonObj.put("backFilePath", ID.getFilepath());
                                    idJsonObj.put("backSecret", ID.getSecret());
                                }
                                onUploadSuccess();
                            } else {
                                onOCRResult(jsonObject.toString());
                            }
                        } else {
                            dismissProgress();
                            Common.tips(TKIDScannerMainActivity_Backup.this, error_info);
                            // The same side is scanned again.
                            currentImageIndex--;
                            startScanner();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply without results: its error is shown and the same side is scanned
                        // again.
                        dismissProgress();
                        Common.tips(TKIDScannerMainActivity_Backup.this, jsonObject.optString("error_info", "上传照片失败"));
                        currentImageIndex--;
                        startScanner();
                    }
                }

                @Override
                public void onErrorResponse(Exception e) {
                    dismissProgress();
                    Toast.makeText(TKIDScannerMainActivity_Backup.this, "网络异常了，请重试！", Toast.LENGTH_SHORT).show();
                    // A network failure is handled like a server error. For example, after the
                    // front is captured the index drops from 1 to 0, and openDetecte reads
                    // image_types[0] again.
                    currentImageIndex--;
                    startScanner();
                }
            }));
        }
    }

    /**
     * Parses the wrapped reply. The front fills the personal fields, and the back fills the
     * issuing office and validity dates. Both record the preview base64, file path and secret. A
     * missing error_no or error_info makes getString throw; that exception is only logged, and no
     * rescan or next step follows.
     */
    private void onOCRResult(String result) {
        Gson gson = new Gson();
        if (image_types[currentImageIndex - 1].equals("4")) {
            try {
                JSONObject wrapped = new JSONObject(result);
                String errorNo = wrapped.getString("error_no");
                String errorInfo = wrapped.getString("error_info");
                if ("0".equals(errorNo)) {
                    JSONArray jsonArray = wrapped.getJSONArray("results");
                    JSONObject targetJO = jsonArray.getJSONObject(0);
                    IdentityCard ID = gson.fromJson(targetJO.toString(), IdentityCard.class);//根据单个人员json对象转换成Bean对象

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
                    currentImageIndex--;
                    startScanner();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (image_types[currentImageIndex - 1].equals("5")) {
            try {
                JSONObject wrapped = new JSONObject(result);
                String errorNo = wrapped.getString("error_no");
                String errorInfo = wrapped.getString("error_info");
                if ("0".equals(errorNo)) {
                    JSONArray jsonArray = wrapped.getJSONArray("results");
                    JSONObject targetJO = jsonArray.getJSONObject(0);
                    IdentityCard ID = gson.fromJson(targetJO.toString(), IdentityCard.class);//根据单个人员json对象转换成Bean对象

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
                    currentImageIndex--;
                    startScanner();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 当上传成功回调
     */
    private void onUploadSuccess() {
        setLockTips("身份证识别成功");
        // With "4,5", the index is 1 after the front, so the back is scheduled next. It is 2 after
        // the back, so the data is posted.
        if (currentImageIndex >= image_types.length) {
            postMessageToH5();
        } else {
            // After 666 ms the progress is dismissed and the scanner opens for the side now at
            // currentImageIndex.
            ThinkiveInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    startScanner();
                }
            }, 666);
        }
    }


    /**
     * 发送消息到H5
     */
    private void postMessageToH5() {
        // idJsonObj has gathered the fields of every captured side, so one message with code 60050
        // carries both sides to the module named by transformer.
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
     * 关闭当前的 Activity
     */
    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the exit animation on every finish in this class.
        overridePendingTransition(0, 0);
    }

    /**
     * 将图片转成Base64
     */
    private String displayPhoto(Bitmap photo, boolean ifCrop) {
        // Crops to fixed fractions of the image. A 1000x600 image gives x=145, y=(int)73.8=73,
        // width=728 and height=(int)458.4=458.
        if (ifCrop) {
            int recWidth = photo.getWidth();
            int recHeight = photo.getHeight();
            int x = (int) (recWidth * 0.145), y = (int) (recHeight * 0.123);
            int width = (int) (recWidth * 0.728), height = (int) (recHeight * 0.764);
            photo = Bitmap.createBitmap(photo, x, y, width, height);
            Log.e("asos", "corners  [ " + x + ", " + y + ", " + width + ", " + height + "]");
        }

        //对图片进行保存
        filePath = PictureUtils.saveBitmap(this, photo, PATH, transformer.getUserId() + "_" + image_types[currentImageIndex - 1] + ".jpg");
        // The base64 is built from the image reloaded from the saved file, not from the bitmap in
        // memory.
        photo = PictureUtils.loadBitmapWithFile(filePath);

        // Prefixed as a data URL so the string can be shown as an image as it is.
        return "data:image/jpg;base64," + BitmapUtils.bitmapToBase64(photo);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        //引擎结束
        EngineManager.getInstance().finishEngine();
    }

    @Override
    public void onCameraDenied() {

    }

    public void openDetecte(View view) {
        PackageManager pm = getPackageManager();
        // The permission is only checked, never requested. Without it the screen closes.
        if (pm.checkPermission(Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            // The side being scanned: currentImageIndex counts the sides already captured.
            if ("4".equals(image_types[currentImageIndex])) front = true;
            else front = false;
            IDCardManager.getInstance().setView(null);
            IDCardManagerCompat.setScanMode(2, 30);
            IDCardManager.getInstance().setShowLogo(false);
            IDCardManager.getInstance().setShowPhoto(true);
            IDCardManager.getInstance().setPackageName("com.jalvirex.mobile.account.idscaner");
            IDCardManager.getInstance().setAutoFlash(true);
            IDCardManager.getInstance().setScanFrameColor(getResources().getColor(R.color.fxc_kh_idscaner_pink));
            IDCardManager.getInstance().setTipRightColor(getResources().getColor(R.color.fxc_kh_idscaner_pink));
            IDCardManager.getInstance().setTipErrorColor(getResources().getColor(R.color.fxc_kh_idscaner_pink));
            IDCardManager.getInstance().setScanLine(getResources(), R.drawable.fxc_kh_idscaner_scanline);

            // This activity is both the context and the callback, so the results arrive in
            // onRecSuccess, onRecFailed or onRecCanceled.
            IDCardManager.getInstance().recognizeWithSide(this, this, front);
        } else {
            Common.tips(this, "暂未打开相机权限，请设置允许访问相机");
            finish();
        }

    }

    /**
     * Takes a View so it can be used as a click handler. It just closes the screen.
     */
    public void back(View view) {
        finish();
    }


    @Override
    public void onRecSuccess(int iResType, EXIDCardResult idCardResult) {
        result = idCardResult;
        // A null result skips the data fields, yet recognition still stops and the upload step
        // runs. With filePath cleared, that step ends the flow.
        if (result != null) {
            isAutoMode = true;
            Bitmap bitmap = result.stdCardIm;
            // A path saved by an earlier scan is not this card's image.
            filePath = null;
            try {
                if (bitmap != null) {
                    Log.e("asos", "newBitmap != null");
                    // The index rises only when the engine gives an image. In the non-upload mode
                    // a null image leaves it unchanged, so onUploadSuccess reopens the same side.
                    currentImageIndex++;
                    base64Str = displayPhoto(bitmap, false);
                } else {
                    Log.e("asos", "newBitmap == null");
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The side is taken from the engine's type, where 1 means front, and not from
            // image_types. Only the front path sets errorNo here.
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
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // For example, "20150101-20250101" gives "2015-01-01" and "2025-01-01" through
                // formatDate.
                String[] dates = result.validdate.split("-");
                try {
                    idJsonObj.put("img_type", "5");
                    idJsonObj.put("policeOrg", result.office);
                    String idbeginDate = formatDate(dates[0]);
                    String idendDate = formatDate(dates[1]);
                    idJsonObj.put("idbeginDate", idbeginDate);
                    idJsonObj.put("idendDate", idendDate);
                    idJsonObj.put("backBase64", base64Str);
                } catch (Exception e) {
                    // A validity without "-" leaves the back fields partly filled.
                    e.printStackTrace();
                }
            }
        }
        // Recognition is stopped before the upload or the next scan starts.
        IDCardManager.getInstance().stopRecognize();
        //如果当前为第一种拍摄方式
        if (BaseConstant.UPLOAD_ID_TYPE_NATIVE == uploadType) {
            uploadImg();
        } else {//第二种仅需将数据传回H5
            onUploadSuccess();
        }
    }

    @Override
    public void onRecFailed(int iResType, Bitmap bmpCardPhoto) {
        // A failed recognition closes the whole screen. There is no rescan, unlike the upload
        // failures.
        Common.tips(this, "识别失败");
        IDCardManager.getInstance().stopRecognize();
        finish();
    }

    @Override
    public void onRecCanceled(int iResType) {
        finish();
    }

    /**
     * Converts yyyyMMdd to yyyy-MM-dd, for example "20150101" to "2015-01-01". Text that cannot be
     * parsed returns an empty string. New formatters are made on each call.
     */
    private String formatDate(String date) {
        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formater2 = new SimpleDateFormat("yyyy-MM-dd");
        String formatDateStr = "";
        try {
            Date date1 = formater.parse(date);
            formatDateStr = formater2.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatDateStr;
    }
}
