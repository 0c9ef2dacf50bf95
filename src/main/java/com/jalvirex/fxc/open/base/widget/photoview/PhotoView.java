/*
 * An ImageView that can turn its content by relative steps: setRotationBy adds to the current
 * rotation, so two calls with 90 leave it at 180 degrees.
 */
package com.jalvirex.fxc.open.base.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可旋转的图片视图，缩放由 PhotoViewAttacher 处理
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 在当前角度上再旋转 degrees 度
     */
    public void setRotationBy(float degrees) {
        setRotation(getRotation() + degrees);
    }
}
