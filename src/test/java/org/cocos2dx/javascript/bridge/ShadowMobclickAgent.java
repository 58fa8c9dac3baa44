/*
 * Replaces MobclickAgent's static analytics methods under Robolectric with ones that append one
 * line per call to the static calls list, so a test can compare the whole sequence; the list
 * outlives a test and must be cleared before each.
 */
package org.cocos2dx.javascript.bridge;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Records the analytics calls that reach MobclickAgent, one line each. */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {

    static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void onPageStart(String page) {
        calls.add("onPageStart " + page);
    }

    @Implementation
    protected static void onPageEnd(String page) {
        calls.add("onPageEnd " + page);
    }

    @Implementation
    protected static void onEvent(Context context, String event) {
        calls.add("onEvent " + event);
    }

    @Implementation
    protected static void onEventObject(Context context, String event, Map<String, Object> attributes) {
        // The attributes are copied into a TreeMap so they print sorted by key, making the line
        // independent of the map's own order.
        calls.add("onEventObject " + event + " " + new TreeMap<>(attributes));
    }

    @Implementation
    protected static void onProfileSignIn(String user) {
        calls.add("onProfileSignIn " + user);
    }

    @Implementation
    protected static void onProfileSignOff() {
        calls.add("onProfileSignOff");
    }

    @Implementation
    protected static void onKillProcess(Context context) {
        calls.add("onKillProcess");
    }
}
