// Stand-in for the Cocos2d-x JavaScript bridge: there is no script engine here, so each line handed to
// the scripts is logged under the tag "evalString", where a run or a test reads it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "evalString";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
