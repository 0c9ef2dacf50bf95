/*
 * Adds pinch zoom, single taps and flings to an ImageView by driving its image matrix. The
 * constructor switches the view to matrix scaling and registers for touches and layout changes.
 * Each touch goes to a scale detector, which multiplies mMatrix around the fingers, and to a
 * gesture detector, which maps taps into the picture's own proportions and forwards flings.
 * fitToView resets the matrix to a centred fit whenever the view's size changes, and applyMatrix
 * pushes every change to the view and to the matrix listener. mScale is the zoom relative to that
 * fit and stays between 1 and 3; cleanup detaches from the view.
 */
package com.jalvirex.fxc.open.base.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上双指缩放、单击和滑动；图片先完整居中显示，缩放不小于此
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        /**
         * @param x 点击位置在图片宽度上的比例
         * @param y 点击位置在图片高度上的比例
         */
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    public interface OnSingleFlingListener {
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    private ImageView mImageView;
    private final Matrix mMatrix = new Matrix();
    /**
     * Zoom relative to the fitted image, not the scale of the bitmap itself; fitToView resets it
     * to 1.
     */
    private float mScale = 1f;
    private OnMatrixChangedListener mMatrixChangeListener;
    private OnPhotoTapListener mPhotoTapListener;
    private OnSingleFlingListener mSingleFlingListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Clamps each step so the running product stays in range: at mScale 2.5 a
                        // detector factor of 1.5 is cut to 3 / 2.5 = 1.2, leaving mScale at
                        // exactly 3.
                        float factor = Math.max(MIN_SCALE / mScale,
                                Math.min(MAX_SCALE / mScale, detector.getScaleFactor()));
                        mScale *= factor;
                        // postScale multiplies on top of the existing fit, and using the focus
                        // point as pivot keeps the spot between the fingers still on screen.
                        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // The drawable's bounds mapped through the current matrix, which is where
                        // the image sits on screen.
                        RectF rect = getDisplayRect();
                        if (mPhotoTapListener == null || rect == null) {
                            return false;
                        }
                        if (rect.contains(e.getX(), e.getY())) {
                            // Proportions of the displayed size do not depend on zoom: a tap 50 px
                            // right of the left edge of an image shown 200 px wide gives x = 0.25.
                            mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                        } else {
                            mPhotoTapListener.onOutsidePhotoTap();
                        }
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Without a listener this returns false, so the fling does not mark the
                        // touch as handled.
                        return mSingleFlingListener != null
                                && mSingleFlingListener.onFling(e1, e2, velocityX, velocityY);
                    }
                });
        fitToView();
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        mSingleFlingListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors receive every event, with the scale detector fed first and
        // unconditionally, and the touch counts as handled if either one used it.
        boolean handled = mScaleDetector.onTouchEvent(event);
        return mGestureDetector.onTouchEvent(event) || handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in size refits; a move at the same size keeps the user's zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            fitToView();
        }
    }

    /**
     * 图片按比例完整放入视图并居中，缩放从此重新开始
     */
    private void fitToView() {
        Drawable drawable = mImageView.getDrawable();
        int width = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int height = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        // If the view has no drawable or has not been laid out, the matrix is left as it was; the
        // first layout changes the size from zero and so triggers the fit.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        // CENTER scales by the smaller of the two ratios and centres the result: a 400×200 image
        // in a 200×200 area gets scale 0.5 and sits 50 px down.
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        mScale = 1f;
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    private void applyMatrix() {
        mImageView.setImageMatrix(mMatrix);
        // getDisplayRect builds a new RectF on each call, so the rect handed to the listener is
        // not reused by later updates.
        if (mMatrixChangeListener != null && getDisplayRect() != null) {
            mMatrixChangeListener.onMatrixChanged(getDisplayRect());
        }
    }

    /**
     * 解除与 ImageView 的关联
     */
    public void cleanup() {
        // On a second call this part is skipped because the view reference is already null.
        if (mImageView != null) {
            mImageView.setOnTouchListener(null);
            mImageView.removeOnLayoutChangeListener(this);
            mImageView = null;
        }
        mMatrixChangeListener = null;
        mPhotoTapListener = null;
        mSingleFlingListener = null;
    }
}
