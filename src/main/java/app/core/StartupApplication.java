/*
 * Stores the application context in two static fields at process start, so code without a Context
 * can reach one; both are null until onCreate runs.
 */
package app.core;

import android.app.Application;
import android.content.Context;

import download.DownloadHelper;

public class StartupApplication extends Application {
    public static Context appContext;
    // set by the page through the JS bridges' getSource
    public static boolean enabled;
    public static boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        DownloadHelper.appContext = this;
    }
}
