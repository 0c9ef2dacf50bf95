/*
 * Shows the question text from the transformer extra above a front-camera preview. onCreate reads
 * the extra and sets up the views, onResume opens the front camera, and onPause releases it, so
 * the camera is held only while the activity is in the foreground.
 */
package com.jalvirex.onewayvideo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jalvirex.fxc.open.base.R;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;

/**
 * 单向视频：客户在前置摄像头前回答 transformer 的问题话术；返回键关闭
 */
public class SmartVideoActivity extends Activity {
    private OpenPhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fxc_kh_activity_smart_video);
        // The extra must be present under the key transformer; without it transformer is null and
        // the next line throws.
        OneWayVideoTransformer transformer =
                (OneWayVideoTransformer) getIntent().getSerializableExtra("transformer");
        ((TextView) findViewById(R.id.fxc_kh_smart_video_question)).setText(transformer.getQuestionWords());
        photoView = findViewById(R.id.fxc_kh_smart_video_surface);
        photoView.setCamera_Orientation(OpenPhotoView.FRONT_CAMERA);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // open releases any camera it already holds, and the preview starts as soon as the surface
        // exists.
        photoView.open(OpenPhotoView.FRONT_CAMERA);
    }

    @Override
    protected void onPause() {
        super.onPause();
        photoView.close();
    }
}
