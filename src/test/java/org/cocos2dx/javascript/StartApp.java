package org.cocos2dx.javascript;

import org.cocos2dx.javascript.bridge.Bridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: Robolectric creates AppApplication and AppActivity, then this plays the
 * game scripts' part for a few calls and prints what each returns and each line the scripts receive.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Robolectric.setupActivity(AppActivity.class);
        System.out.println("started: " + AppApplication.getApplication().getClass().getName());
        Bridge.bridgeInitSucceed("1.0.0");
        System.out.println("fetchVersionCode() = " + Bridge.fetchVersionCode());
        System.out.println("fetchChannelName() = " + Bridge.fetchChannelName());
        System.out.println("fetchScreenSize() = " + Bridge.fetchScreenSize());
        System.out.println("fetchDeviceVolume() = " + Bridge.fetchDeviceVolume());
        System.out.println("fetchBatteryLevel() = " + Bridge.fetchBatteryLevel());
        System.out.println("fetchIMEI() = " + Bridge.fetchIMEI());
        System.out.println("fetchManifestURL() = " + Bridge.fetchManifestURL());
        System.out.println("wxInstalled() = " + Bridge.wxInstalled());
        System.out.println("checkCanPay() = " + Bridge.checkCanPay());
        System.out.println("supportChannelLogin() = " + Bridge.supportChannelLogin());
        Bridge.doReport("login", "");
        for (String line : ScriptLines.all()) {
            System.out.println("script receives: " + line);
        }
    }
}
