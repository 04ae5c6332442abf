/*
 * Starts Bugly crash reporting once, when the application process is created, before any activity
 * runs.
 */
package com.solvimex.bedding.smartbedwifi;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }
}
