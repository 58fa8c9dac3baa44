/*
 * Drives the Bridge calls the game scripts make, each after a fresh AppActivity is set up, and
 * checks their effects through Robolectric's shadows. Analytics land in ShadowMobclickAgent.calls,
 * device facts come from shadowed system services, and callbacks to the scripts are read through
 * ScriptLines. setUp clears the recorded analytics because that list is static and would carry
 * over between tests. Several calls post their work to the main looper, so tests idle it before
 * checking, and LocalServer supplies an image URL for the WeChat share.
 */
package org.cocos2dx.javascript.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ScriptLines;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 5, 7, 8, 9, 10, 11, 12, 15, 16 and 17, run from AppActivity as the scripts call them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMobclickAgent.class)
public class BridgeJobsTest {

    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(AppActivity.class);
        ShadowMobclickAgent.calls.clear();
    }

    /**
     * Reads an asset as UTF-8 text to compare with what Bridge copied out.
     */
    private String asset(String name) throws IOException {
        try (InputStream in = activity.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Registers a package with the shadow package manager so that install checks see it as
     * present.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void analyticsReachMobclickAgent() {
        Bridge.beginLogPageView("shop");
        // A JSON object of attributes goes to onEventObject, which the shadow prints in key order;
        // an empty string gives a plain onEvent instead.
        Bridge.event("buy", "{\"item\":\"sword\",\"count\":2}");
        Bridge.event("open", "");
        Bridge.endLogPageView("shop");
        Bridge.onLogin("u1");
        Bridge.onLogout();
        // Some of these calls run on the main looper, so the list is only complete after idling
        // it.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onPageStart shop", "onEventObject buy {count=2, item=sword}", "onEvent open",
                "onPageEnd shop", "onProfileSignIn u1", "onProfileSignOff"), ShadowMobclickAgent.calls);
    }

    @Test
    public void deviceFacts() {
        shadowOf(activity.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // The music stream is set to half its maximum; the expected volume is a whole percent by
        // integer division, so a maximum of 15 would give 100 * 7 / 15 = 46.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        // fetchIMEI gives back the value stored under the ANDROID_ID key.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DisplayMetrics display = activity.getResources().getDisplayMetrics();

        assertEquals(57, Bridge.fetchBatteryLevel());
        assertEquals(100 * (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), Bridge.fetchDeviceVolume());
        assertEquals("a1b2c3", Bridge.fetchIMEI());
        // The screen size is width then height in pixels, joined by a comma.
        assertEquals(display.widthPixels + "," + display.heightPixels, Bridge.fetchScreenSize());
        assertEquals(1, Bridge.fetchVersionCode());
        assertEquals("Taptap", Bridge.fetchChannelName());
        // Each byte of the address is formatted with a hidden string left empty.
        assertEquals("", Bridge.fetchMacAddress());
    }

    @Test
    public void assetsAreCopiedOnce() throws IOException {
        File out = new File(activity.getFilesDir(), "copy/project.manifest");
        // The first copy writes the asset out, creating the copy folder; the second finds the file
        // present, keeps the game's text and still returns true.
        assertTrue(Bridge.copyAssetsFileToWritableFile("project.manifest", out.getPath()));
        assertEquals(asset("project.manifest"), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        Files.write(out.toPath(), "written by the game".getBytes(StandardCharsets.UTF_8));
        assertTrue(Bridge.copyAssetsFileToWritableFile("project.manifest", out.getPath()));
        assertEquals("written by the game", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        // A missing asset gives false.
        assertFalse(Bridge.copyAssetsFileToWritableFile("absent", new File(activity.getFilesDir(), "absent").getPath()));

        // fetchManifestURL copies project.manifest into build_1 under the files folder and returns
        // that path.
        String manifest = Bridge.fetchManifestURL();
        assertEquals(new File(activity.getFilesDir(), "build_1/project.manifest").getPath(), manifest);
        assertEquals(asset("project.manifest"), new String(Files.readAllBytes(new File(manifest).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void clipboardGivesBackTheSavedText() {
        Bridge.saveTextToClipboard("房间 1234");
        // The save is posted to the main looper, so the text is only on the clipboard after
        // idling.
        ShadowLooper.idleMainLooper();
        assertEquals("房间 1234", Bridge.readTextFromClipboard());
    }

    @Test
    public void permissionsAnswerOnceGranted() {
        // Without the permissions both checks answer false.
        assertFalse(Bridge.checkAudioPermission(false));
        assertFalse(Bridge.checkVideoPermission(false));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        assertTrue(Bridge.checkAudioPermission(true));
        assertTrue(Bridge.checkVideoPermission(true));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Asked with true while denied, each check requests its own permission: audio for audio
        // and camera for video.
        assertFalse(Bridge.checkAudioPermission(true));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Bridge.checkVideoPermission(true));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permissions that this one asks for are hidden strings left empty, which Android refuses.
        assertThrows(IllegalArgumentException.class, Bridge::requestAndroidPermissions);
    }

    @Test
    public void vibrationAndLeaving() {
        Bridge.phoneShock();
        // phoneShock vibrates for 500 ms.
        assertEquals(500, shadowOf(activity.getSystemService(android.os.Vibrator.class)).getMilliseconds());

        Bridge.channelExit();
        // channelExit shows its confirm dialog from the main looper.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage());

        Bridge.forceExitApp();
        ShadowLooper.idleMainLooper();
        // Because calls was cleared in setUp, onKillProcess is the only analytics entry from
        // forceExitApp.
        assertEquals(List.of("onKillProcess"), ShadowMobclickAgent.calls);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void weChatAndQqWhenNotInstalled() throws IOException {
        // With nothing installed both report false, and each call answers the scripts with a
        // failure instead of opening an app.
        assertFalse(Bridge.wxInstalled());
        assertFalse(Bridge.qqInstanlled());
        Bridge.wxLogin();
        Bridge.wxPay("app", "partner", "prepay", "nonce", "1", "sign");
        Bridge.shareWithWX("t", "d", "http://127.0.0.1:9/", "i");
        Bridge.shareWithQQ("t", "d", "u", "i");
        // The WeChat share answers on the wxLogin callback with the WeChat message, and the QQ
        // share on the same callback with its own.
        assertEquals(List.of("window['Bridge']['callback']('wxLogin',[false,'未安装微信','']);",
                "window['Bridge']['callback']('wxPay',[false,'未安装微信']);",
                "window['Bridge']['callback']('wxLogin',[false,'未安装微信','']);",
                "window['Bridge']['callback']('wxLogin',[false,'未安装QQ','']);"), ScriptLines.all());
    }

    @Test
    public void weChatAndQqWhenInstalled() throws IOException {
        // With both packages present, shares become ACTION_SEND intents addressed to each package,
        // while login and pay answer that the service is unavailable.
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        try (LocalServer server = new LocalServer(new byte[] {1, 2, 3})) {
            // The WeChat share gets its image URL from the local server, which closes once the
            // call returns.
            Bridge.shareWithWX("Join", "my room", "http://example.invalid/room", server.url("/file"));
        }
        Bridge.shareWithQQ("Join", "my room", "http://example.invalid/room", "icon");
        Bridge.wxLogin();
        Bridge.wxPay("app", "partner", "prepay", "nonce", "1", "sign");
        ShadowLooper.idleMainLooper();

        List<String> shares = new ArrayList<>();
        for (Intent share; (share = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("my room\nhttp://example.invalid/room", share.getStringExtra(Intent.EXTRA_TEXT));
            shares.add(share.getPackage());
        }
        // Sorting removes any dependence on the order the shares were started.
        shares.sort(null);
        assertEquals(List.of("com.tencent.mm", "com.tencent.mobileqq"), shares);
        assertEquals(List.of("window['Bridge']['callback']('wxLogin',[false,'登录服务不可用",
                "window['Bridge']['callback']('wxPay',[false,'支付服务不可用"), ScriptLines.all());
    }

    @Test
    public void otherPaymentsAndSignInAnswerUnpaidAndSignedOut() {
        Bridge.aliPay("order");
        Bridge.googlePay("{\"sku\":\"gems\"}");
        Bridge.finishTransaction("trade-1");
        Bridge.googleLogin();
        ShadowLooper.idleMainLooper();
        // These payments and finishing a transaction send nothing to the scripts; only googleLogin
        // answers, with its unavailable message.
        assertEquals(List.of("window['Bridge']['callback']('googleLogin',[false,'登录服务不可用"), ScriptLines.all());
    }

    @Test
    public void channelCapabilities() {
        // This build can tell picture picking apart, pay and share to WeChat, but offers no
        // channel login.
        assertTrue(Bridge.checkCanDistinguishPicSelect() && Bridge.checkCanPay() && Bridge.checkCanWXShare());
        assertFalse(Bridge.supportChannelLogin());
    }
}
