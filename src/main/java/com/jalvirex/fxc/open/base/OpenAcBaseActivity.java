/*
 * Base for the native account-opening screens. onCreate fixes the setup order, so views exist
 * before data is read and transformer is set before views are filled. It also supplies a loading
 * dialog, built on first use and not cancelable, that can be shown or hidden from any thread.
 * startTask runs a callback right away.
 */
package com.jalvirex.fxc.open.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;

/**
 * 开户原生页面的基类：设置布局后依次调用 findViews、initData、initViews、setListeners；
 * initData 读取 Intent 中的 IntentTransformer（BaseConstant.INTENT_TRANS_PARAMS）
 */
public abstract class OpenAcBaseActivity extends Activity {

    /**
     * Null when the launching Intent lacks the INTENT_TRANS_PARAMS extra.
     */
    protected IntentTransformer transformer;
    private String mLockTips;
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // A subclass returns false from enableStatusBarColor to keep the theme's status bar.
        if (enableStatusBarColor()) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
        }
        findViews();
        // A subclass that overrides initData must call super first, otherwise transformer stays
        // null for initViews.
        initData();
        initViews();
        setListeners();
    }

    protected abstract int getLayoutId();

    protected abstract void findViews();

    protected abstract void initViews();

    protected abstract void setListeners();

    protected void initData() {
        transformer = (IntentTransformer) getIntent().getSerializableExtra(BaseConstant.INTENT_TRANS_PARAMS);
    }

    /**
     * 是否设置状态栏颜色
     */
    protected boolean enableStatusBarColor() {
        return true;
    }

    /**
     * 加载框中显示的提示
     */
    public void setLockTips(String lockTips) {
        mLockTips = lockTips;
    }

    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The posted task may run after finish() was called; in that case the dialog is
                // not shown.
                if (isFinishing()) {
                    return;
                }
                // Built once and reused, so repeated calls show the same dialog again; its layout
                // comes from TKOpenPluginConfig.getLoadingViewId.
                if (mProgressDialog == null) {
                    mProgressDialog = new Dialog(OpenAcBaseActivity.this);
                    mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mProgressDialog.setContentView(TKOpenPluginConfig.getLoadingViewId());
                    mProgressDialog.setCancelable(false);
                }
                View tips = mProgressDialog.findViewById(R.id.fxc_kh_load_tips);
                // The tips are applied on every show, so calling setLockTips before showProgress
                // takes effect. With no tips set, the layout's own text stays.
                if (tips instanceof TextView && mLockTips != null) {
                    ((TextView) tips).setText(mLockTips);
                }
                mProgressDialog.show();
            }
        });
    }

    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calling this before any show, or calling it twice, does nothing.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 执行请求任务
     */
    public void startTask(CallBack.SchedulerCallBack callBack) {
        // The callback runs synchronously on the calling thread with a new MessageAction; nothing
        // is queued or scheduled here.
        callBack.handler(new MessageAction());
    }
}
