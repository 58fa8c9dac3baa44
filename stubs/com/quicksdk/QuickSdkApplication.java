// Stand-in for the QuickSDK channel SDK's Application: the channel SDK itself is not here.
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
