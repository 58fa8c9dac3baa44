package org.cocos2dx.javascript.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyAgent {

    public static void initSDK(Context context, String appId) {
        // A run or a test points the crash reports at this machine.
        String serverUrl = System.getProperty("bugly.server.url");
        if (serverUrl != null) {
            CrashReport.setServerUrl(serverUrl);
        }
        CrashReport.initCrashReport(context, appId, false);
    }
}
