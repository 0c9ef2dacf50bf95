/*
 * Initializes the framework once per process when the application is created, before any activity
 * starts.
 */
package jalvirex.websdk;

import android.app.Application;

import com.android.thinkive.framework.ThinkiveInitializer;

/**
 * 应用入口：初始化框架（上下文、主线程Handler、配置与消息处理表）
 */
public class WebSdkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ThinkiveInitializer.getInstance().initialize(this);
    }
}
