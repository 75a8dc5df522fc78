/*
 * The app's Application: at process start it opens the database provider, starts the file log
 * and loads the system options into ConfigProvider's cache off the main thread.
 */
package com.lanmerix.easycash;

import android.app.Application;

import com.lanmerix.easycash.utils.AppDatabaseProvider;
import com.lanmerix.easycash.utils.AppExecutorService;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.FileLogger;
import com.lanmerix.easycash.utils.LogHelper;

public class EasyCashApplication extends Application {

    private static final String TAG = "EasyCashApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        AppDatabaseProvider.init(this);
        FileLogger.getInstance(this).initialize();
        LogHelper.i(this, TAG, "Application started");
        AppExecutorService.getDbExecutor().execute(() -> ConfigProvider.reload(this));
    }
}
