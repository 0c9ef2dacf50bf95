/*
 * Calls IDCardManager's setScanMode through reflection, so the same code runs whether the library
 * offers the two-int form or only the one-int form. It looks up the two-argument method first and
 * falls back to the one-argument method. It then invokes whichever was found on the shared
 * IDCardManager instance, dropping times in the older form.
 */
package com.jalvirex.mobile.account.idscaner;

import com.android.thinkive.framework.util.logger.Logger;

import exocr.idcard.IDCardManager;

import java.lang.reflect.Method;

/**
 * 兼容Jar包的新老版本差异.
 */
public class IDCardManagerCompat {

    /**
     * 设置扫描动画样式, 新版本带两个参数, 老版本只有style参数
     */
    public static void setScanMode(int style, int times) {
        // Records which lookup succeeded, so the invoke below passes the matching number of
        // arguments.
        boolean isNewVersion = false;
        Method method;
        try {
            // 新方法
            method = IDCardManager.class.getMethod("setScanMode", int.class, int.class);
            isNewVersion = true;
            Logger.d("IDCardManagerCompat", "new setScanMode method");
        }
        catch (NoSuchMethodException e) {
            try {
                // 老方法
                method = IDCardManager.class.getMethod("setScanMode", int.class);
                Logger.d("IDCardManagerCompat", "old setScanMode method");
            }
            catch (NoSuchMethodException e1) {
                // Neither signature exists; the exception wrapped here is the one from the two-int
                // lookup, not e1.
                throw new RuntimeException(e);
            }
        }
        try {
            if (isNewVersion) {
                method.invoke(IDCardManager.getInstance(), style, times);
            }
            else {
                method.invoke(IDCardManager.getInstance(), style);
            }
        }
        catch (Exception e) {
            // Reflection access errors and exceptions thrown inside setScanMode are rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }


}
