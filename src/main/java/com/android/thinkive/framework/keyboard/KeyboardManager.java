/*
 * Shows one keyboard view at a time in a full-width PopupWindow anchored to the bottom of a parent
 * view's window. A new showKeyboard first dismisses the current popup.
 */
package com.android.thinkive.framework.keyboard;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 框架自绘键盘：在窗口底部弹出键盘视图
 */
public class KeyboardManager {
	private static KeyboardManager sInstance;
	private PopupWindow mKeyboardWindow;

	public static synchronized KeyboardManager getInstance() {
		if (sInstance == null) {
			sInstance = new KeyboardManager();
		}
		return sInstance;
	}

	public void showKeyboard(View parent, View keyboardView) {
		// Dismisses the earlier popup first, so a repeated show never leaves two keyboards on
		// screen.
		dismiss();
		mKeyboardWindow = new PopupWindow(keyboardView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The x and y offsets are 0 from the bottom edge, so the keyboard sits flush at the
		// bottom.
		mKeyboardWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public boolean isShowing() {
		return mKeyboardWindow != null && mKeyboardWindow.isShowing();
	}

	public void dismiss() {
		if (mKeyboardWindow != null) {
			mKeyboardWindow.dismiss();
			mKeyboardWindow = null;
		}
	}
}
