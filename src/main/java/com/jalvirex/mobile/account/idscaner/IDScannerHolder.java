/*
 * Wraps the exocr ID card scanner behind a custom overlay view. The caller sets options and a
 * listener, calls init to inflate the overlay and wire its buttons, then calls start to set the
 * tips, show one side's guide image, arm the scan-line animation and hand the overlay to
 * IDCardManager. Engine callbacks arrive in the inner CustomViewEvent, which checks the detected
 * side and completeness. It reports a complete match to the listener and either finishes the
 * scanner activity or asks the engine to keep recognizing. setUseAlbum and setUseTake must come
 * before init, and init before start.
 */
package com.jalvirex.mobile.account.idscaner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.App;

import exocr.engine.EngineManager;
import exocr.engine.ViewEvent;
import exocr.exocrengine.EXIDCardResult;
import exocr.idcard.IDCardManager;

/**
 * 身份证扫描帮助类, 方便集成
 */
public class IDScannerHolder {
    /**
     * Per-side fallback tips, read from resources once in the constructor; start uses them only
     * when no custom tip was set.
     */
    private String defFrontIDTopTips;
    private String defFrontIDBottomTips;
    private String defBackIDTopTips;
    private String defBackIDBottomTips;

    /**
     * Custom tips; null means start falls back to the default for the side being scanned.
     */
    private String topTips;
    private String bottomTips;
    /**
     * Read only in initScannerView, so changing these flags after init does not change button
     * visibility.
     */
    private boolean useTake;
    private boolean useAlbum;
    /**
     * Side being scanned, set by start and read by the engine callbacks to judge the detected
     * card.
     */
    private boolean isFront;
    private Activity activity;
    /**
     * Overlay inflated by init and passed to the engine again on each start.
     */
    private View customView;

    private View back;
    private View take;
    private ImageView scannerFrame;
    private View guohui;
    private View touxiang;
    private TextView tvTopTips;
    private TextView tvBottomTips;
    private TextView toastTips;
    private Button btnAlbum;
    /**
     * May stay null; every use checks it first.
     */
    private ScannerEventListener viewEvent;


    /**
     * The activity is kept for resources, dialogs, toasts, posting to the UI thread and engine
     * setup.
     */
    public IDScannerHolder(Activity activity) {
        this.activity = activity;
        defFrontIDTopTips = activity.getResources().getString(R.string.fxc_id_front_toptips);
        defFrontIDBottomTips = activity.getResources().getString(R.string.fxc_id_front_bottomtips);
        defBackIDTopTips = activity.getResources().getString(R.string.fxc_id_back_toptips);
        defBackIDBottomTips = activity.getResources().getString(R.string.fxc_id_back_bottomtips);
    }

    public void setViewEvent(ScannerEventListener listener) {
        this.viewEvent = listener;
    }

    /**
     * 是否使用扫描界面中的相册选择按钮
     * @return
     */
    public boolean isUseAlbum() {
        return useAlbum;
    }

    public void setUseAlbum(boolean useAlbum) {
        this.useAlbum = useAlbum;
    }

    /**
     * 是否使用扫描界面中的拍照按钮
     * @return
     */
    public boolean isUseTake() {
        return useTake;
    }

    public void setUseTake(boolean useTake) {
        this.useTake = useTake;
    }

    /**
     * 设置扫描界面中的顶部提示语
     * @param topTips
     */
    public void setTopTips(String topTips) {
        this.topTips = topTips;
    }

    /**
     * 设置扫描界面中的底部提示语
     * @param bottomTips
     */
    public void setBottomTips(String bottomTips) {
        this.bottomTips = bottomTips;
    }

    /**
     * Must run before start, since start dereferences tvTopTips, guohui, touxiang and scanLine,
     * which only initScannerView assigns; calling it again inflates a fresh overlay.
     */
    public void init() {
        initScannerView();
    }

    /**
     * 进入身份证扫描过程.
     * @param isFront  是否扫描身份证人像面，false:只扫描国徽面
     */
    public void start(boolean isFront) {
        this.isFront = isFront;

        // Tips that were set win on every side; otherwise each side shows its own default.
        tvTopTips.setText(topTips != null ? topTips : isFront ? defFrontIDTopTips : defBackIDTopTips);
        tvBottomTips.setText(bottomTips != null ? bottomTips : isFront ? defFrontIDBottomTips : defBackIDBottomTips);
        // Exactly one of the two guide images is visible: guohui when isFront is false, touxiang
        // when it is true.
        guohui.setVisibility(isFront ? View.GONE : View.VISIBLE);
        touxiang.setVisibility(isFront ? View.VISIBLE : View.GONE);

        // The animation is built after the next layout pass because createScanAnim needs
        // scannerFrame's measured width, which is 0 before layout.
        scanLine.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so each start triggers at most one animation restart
                // rather than one per later layout pass.
                scanLine.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // On a repeat start the existing animation is cancelled, reset and restarted
                // instead of rebuilt, so it keeps the end point computed from the first measured
                // width.
                Animation anim = scanLine.getAnimation();
                if (anim != null) {
                    anim.cancel();
                    anim.reset();
                } else {
                    anim = createScanAnim();
                    scanLine.setAnimation(anim);
                }
                anim.startNow();
            }
        });

        openScanner(customView, isFront);
    }

    private View scanLine;
    /**
     * Buttons get their listeners here, and their visibility is fixed from useAlbum and useTake at
     * this moment.
     */
    private void initScannerView() {
        customView = View.inflate(activity, R.layout.fxc_kh_id_scan_customview, null);
        back = customView.findViewById(R.id.btn_back_id);
        take = customView.findViewById(R.id.btn_take_id);
        scannerFrame = customView.findViewById(R.id.customFrame);
        guohui = customView.findViewById(R.id.iv_guohui);
        touxiang = customView.findViewById(R.id.iv_touxiang);
        tvTopTips = customView.findViewById(R.id.tips1);
        tvBottomTips = customView.findViewById(R.id.tips2);
        toastTips = customView.findViewById(R.id.toastTips);
        btnAlbum = customView.findViewById(R.id.btn_album_id);

        // 相册
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album and take buttons both finish the scanner activity held by
                // IDCardManager, if there is one, before handing control to the listener.
                Activity activity = IDCardManager.getInstance().getActivity();
                if(null != activity) {
                    activity.finish();
                }
                if (viewEvent != null) {
                    viewEvent.onSwitchAlbum(v);
                }
            }
        });

        // 界面上返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewEvent != null) {
                    // Unlike the engine's onBack path, this passes the clicked view.
                    viewEvent.onBack(v);
                }
            }
        });

        // 拍照
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = IDCardManager.getInstance().getActivity();
                if(null != activity){
                    activity.finish();
                }
                if (viewEvent != null) {
                    viewEvent.onSwitchTake(v);
                }
            }
        });

        btnAlbum.setVisibility(useAlbum ? View.VISIBLE : View.GONE);
        take.setVisibility(useTake ? View.VISIBLE : View.GONE);

        // Assigned last, but only read later from start.
        scanLine = customView.findViewById(R.id.scanline);
    }

    /**
     * Slides horizontally from 110dp to the frame width minus 130dp, 3 seconds per pass, repeating
     * forever. For example, with a 1000 px frame and dp2px returning 330 and 390, the line moves
     * from x=330 to x=610. A frame narrower than 240dp makes endX smaller than startX, so the line
     * moves leftwards.
     */
    private Animation createScanAnim() {
        // 110dp
        float startX = App.getApp(activity).dp2px(110);
        // scannerFrame:扫描区域
        float endX = scannerFrame.getWidth() - App.getApp(activity).dp2px(130);
        Animation scanAnim = new TranslateAnimation(startX, endX, 0, 0);
        scanAnim.setDuration(3000L);
        scanAnim.setRepeatCount(Animation.INFINITE);
        return scanAnim;
    }

    /**
     * 打开身份证扫描识别
     * @param scanView 自定义扫描界面
     * @param isFront 是否扫描身份证人像面
     */
    public void openScanner(View scanView, boolean isFront) {
        // Initializes the engine on every call and reconfigures the shared IDCardManager before
        // recognition begins.
        EngineManager.getInstance().initEngine(activity);
        // 设置自定义界面
        IDCardManager.getInstance().setView(scanView);
        // 设置扫描图标
        IDCardManager.getInstance().setScanLine(activity.getResources(), R.drawable.fxc_kh_idscaner_scanline);
        // 设置扫描动画样式
        IDCardManagerCompat.setScanMode(2, 30);
        // 设置包名
        IDCardManager.getInstance().setPackageName("com.jalvirex.mobile.account.idscaner");

        // A fresh CustomViewEvent is created per call, and the side to recognize is passed
        // straight through.
        IDCardManager.getInstance().recognizeWithSide(new CustomViewEvent(), activity, isFront);
    }

    public void stop() {
        // Stops recognition only; release must still be called to finish the engine set up by
        // openScanner.
        IDCardManager.getInstance().stopRecognize();
    }

    public void release() {
        EngineManager.getInstance().finishEngine();
    }

    /**
     * 提示不支持调用摄像头.
     * @param context
     * @param cancelListener
     */
    public void alertNotCameraUnSupport(Context context, DialogInterface.OnCancelListener cancelListener) {
        // The dialog cannot be dismissed by back or an outside tap, so the cancel listener runs
        // only when the confirm button calls cancel.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("系统检测到您的手机摄像头不支持或被其他应用占用，请先检查或确认关闭相关应用后再重新尝试。");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setOnCancelListener(cancelListener);
        alertDialog.show();
    }

    /**
     * 扫描引擎的界面事件回调
     */
    public class CustomViewEvent implements ViewEvent {

        @Override
        public void onCameraDenied() {
            // 提示摄像头不可用
            IDScannerHolder.this.alertNotCameraUnSupport(activity, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CustomViewEvent.this.onBack();
                }
            });
        }

        /**
         * 某时间内未扫描到身份证，退出扫描界面
         */
        @Override
        public void onTimeOut() {
            // Shows the failure toast and then routes to the listener's onBack with a null view.
            Common.tips(activity, "识别失败");
            this.onBack();
        }

        @Override
        public void onRecoErrorWithWrongSide() {
            // Prompts for the opposite of what the engine saw: the back side when isFront is
            // false, the front side otherwise.
            if (!IDScannerHolder.this.isFront) {
                IDScannerHolder.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Common.tips(activity, "请扫描身份证国徽面");
                    }
                });
            }
            if (IDScannerHolder.this.isFront) {
                IDScannerHolder.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Common.tips(activity, "请扫描身份证人像面");
                    }
                });
            }
        }

        /**
         * 识别到一个身份证
         * @param result
         */
        @Override
        public void onCardDetected(Parcelable result) {
            // The cast assumes the engine always delivers an EXIDCardResult; a null result only
            // shows a failure toast and neither finishes nor resumes recognition.
            EXIDCardResult cardResult = (EXIDCardResult) result;
            if (cardResult != null) {
                byte state = handleResult(cardResult);
                // Only state 1 finishes the scanner activity; -2 and -3 resume recognition for the
                // same side.
                if (1 == state) {
                    // 识别到一个有效身份证
                    Activity activity = IDCardManager.getInstance().getActivity();
                    if (null != activity) {
                        activity.finish();
                    }
                } else {
                    IDCardManager.getInstance().continueRecognizeWithSide(IDScannerHolder.this.isFront);
                }
            } else {
                Common.tips(activity, "识别失败");
            }
        }

        private byte handleResult(EXIDCardResult cardResult) {
            // The default -2 is left in place by both wrong-side branches.
            byte result = -2;
            Log.e("asos", "handleResult orientation imgType：" + IDScannerHolder.this.isFront + ", isComplete:" + cardResult.isComplete);
            // isFront false expects type 2 and isFront true expects type 1. For example, with
            // isFront true and type 2, the front-side prompt is shown, -2 is returned and
            // recognition continues.
            if (!IDScannerHolder.this.isFront && cardResult.type != 2) {
                IDScannerHolder.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Common.tips(activity, "请扫描身份证国徽面");
                    }
                });
            } else if (IDScannerHolder.this.isFront && cardResult.type != 1) {
                IDScannerHolder.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Common.tips(activity, "请扫描身份证人像面");
                    }
                });
            } else if (cardResult.isComplete == 1) {
                if (IDScannerHolder.this.viewEvent != null) {
                    // The listener receives the result before onCardDetected finishes the scanner
                    // activity.
                    IDScannerHolder.this.viewEvent.onResult(cardResult);
                }
                result = 1;
            } else {
                IDScannerHolder.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Common.tips(activity, "照片有遮挡，请按照下方规范指引重新扫描");
                    }
                });
                result = -3;
            }

            return result;
        }

        @Override
        public void onBack() {
            if (IDScannerHolder.this.viewEvent != null) {
                // Always passes a null view, so onBack implementations must accept null.
                IDScannerHolder.this.viewEvent.onBack(null);
            }
        }

        @Override
        public void invalideView(int value) {
        }

        @Override
        public void refreshScanViewByRecoContnueWithSide(boolean front) {
        }

        @Override
        public void onPauseRecognize() {
        }

        @Override
        public Rect getRectByOrientation(int orientation) {
            return null;
        }

        /**
         * 回调当前环境亮度
         * @param value
         */
        @Override
        public void onLightChanged(float value) {
        }
    }


    // 扫描监听
    public interface ScannerEventListener {
        /**
         * Called with the back button's view, or with null after a timeout or camera-unavailable
         * dialog.
         */
        void onBack(View v) ;

        /**
         * 扫描出身份证信息
         * @param cardResult
         */
        void onResult(EXIDCardResult cardResult);

        /**
         * 拍照
         * @param v
         */
        void onSwitchTake(View v);

        /**
         * 使用相册
         * @param v
         */
        void onSwitchAlbum(View v);

    }

}
