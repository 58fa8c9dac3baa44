/*
 * Static entry points that the game's JavaScript layer calls through the Cocos2d-x bridge,
 * forwarding to analytics, push, login, payment, sharing, image picking, the clipboard, device
 * queries, asset copying, update install and log upload. Work that needs the UI thread is posted
 * to the main looper through a fresh Handler. Results go back to script through
 * Cocos2dxJavascriptJavaBridge.evalString, usually hopped onto the GL thread with runOnGLThread,
 * as calls to window['Bridge']['callback'] with an event name and an argument array. Shared static
 * state links the calls: uid is set at login and read by push init and alias removal.
 * remoteNotificationData and didBridgeInitSucceed buffer a notification until script calls
 * bridgeInitSucceed.
 */
package org.cocos2dx.javascript.bridge;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.zaldalor.picturepick.PickCallback;
import com.zaldalor.picturepick.PickConfig;

import app.json.parser.JsonParser;
import app.sdk.SdkCallback;
import app.sdk.SocialSdk;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppApplication;
import org.cocos2dx.javascript.bugly.BuglyAgent;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Every member is static, so all callers share one copy of the fields below for the whole process.
 */
public class Bridge {
    /**
     * Payload waiting to reach script, where an empty string means nothing is pending. It is
     * filled by remoteNotificationClickHander and reset to "" on the GL thread after delivery.
     */
    public static String remoteNotificationData = "";
    /**
     * Set by doSomeLoginSucceedOperate. pushInit passes the value current at its call time to
     * initPushSdk, and doSomeLogoutSucceedOperate uses it to remove the alias. It stays "" until a
     * login.
     */
    public static String uid = "";
    /**
     * Turned true by bridgeInitSucceed and never reset in this class. remoteToCocos unboxes it,
     * and no notification is delivered before it is true.
     */
    public static Boolean didBridgeInitSucceed = false;
    public static String gameVersion = "";
    /**
     * Makes userAgreePrivcy run its init work once: the flag is set before that work, so later
     * calls return at the top.
     */
    private static boolean sdkInitFlag = false;

    /**
     * Hands the order string to SocialSdk.payAlipay on the calling thread. This method sends
     * nothing back to script.
     */
    public static void aliPay(String orderStr) {
        AppActivity appActivity = (AppActivity) Cocos2dxActivity.getContext();
        SocialSdk.payAlipay(appActivity, orderStr);
    }

    /**
     * Posts the page-start event to the main looper. It pairs with endLogPageView called with the
     * same page name.
     */
    public static void beginLogPageView(String pageName) {
        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onPageStart(pageName);
            }
        });
    }

    /**
     * The flag must be set before remoteToCocos runs, because that method checks it first. A
     * notification buffered before script was ready is therefore delivered now rather than staying
     * until the next one arrives.
     */
    public static void bridgeInitSucceed(String version) {
        didBridgeInitSucceed = true;
        gameVersion = version;
        remoteToCocos();
    }

    /**
     * Shows an exit confirmation on the main thread. The positive button ends the process; the
     * negative button has a null listener, so it only dismisses the dialog.
     */
    public static void channelExit() {
        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final AppActivity context = (AppActivity)Cocos2dxActivity.getContext();
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle("")
                        .setMessage("是否退出游戏?")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Analytics is told about the kill first, because nothing in this
                                // process runs after killProcess.
                                MobclickAgent.onKillProcess(AppApplication.getApplication());
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).setNegativeButton("", null).show();
            }
        });
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it may start a request
     * and still returns false at once: the user's answer arrives later through the activity's
     * permission callback, so script must ask again.
     */
    public static boolean checkAudioPermission(boolean request) {
        AppActivity context = (AppActivity)Cocos2dxActivity.getContext();

        int rc = ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO");
        if (rc == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (request) {
            String[] permissions = {"android.permission.RECORD_AUDIO"};
            ActivityCompat.requestPermissions(context, permissions, 0);
        }

        return false;
    }

    /**
     * Same flow as checkAudioPermission, for the camera. Both use request code 0, so a result
     * handler cannot tell the two requests apart by code.
     */
    public static boolean checkVideoPermission(boolean request) {
        AppActivity context = (AppActivity)Cocos2dxActivity.getContext();

        int rc = ContextCompat.checkSelfPermission(context, "android.permission.CAMERA");
        if (rc == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (request) {
            String[] permissions = {"android.permission.CAMERA"};
            ActivityCompat.requestPermissions(context, permissions, 0);
        }

        return false;
    }

    /**
     * Copies a bundled asset to outPath and reports success as a boolean. A missing file is
     * created along with its parent directories. An existing file longer than 10 bytes is kept as
     * is and true is returned, while one of 0 to 10 bytes is overwritten. For example, an empty
     * file left by an earlier createNewFile is filled again. Any IOException yields false.
     */
    public static boolean copyAssetsFileToWritableFile(String inPath, String outPath) {

        try {
            File file = new File(outPath);
            if (!file.exists()) {
                // The mkdirs result is ignored; if the directory still cannot be made,
                // createNewFile reports it through false or an exception.
                file.getParentFile().mkdirs();
                if (!file.createNewFile()) {
                    return false;
                }
            } else {
                if (file.length() > 10) {//表示已经写入一次
                    return true;
                }
            }

            Context context = Cocos2dxActivity.getContext();
            InputStream myInput;
            AssetManager assetManager = context.getAssets();
            myInput = assetManager.open(inPath);
            OutputStream myOutput = new FileOutputStream(file);
            // The 1 MiB buffer is reused, and each pass writes only the `length` bytes actually
            // read, so the last short chunk is copied exactly.
            byte[] buffer = new byte[1024 * 1024];
            int length;
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myInput.close();
            myOutput.close();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Only the "login" event does anything, and params is ignored. When a push token is known it
     * is escaped and sent to script as pushTokenUpdate, evaluated on the calling thread.
     */
    public static void doReport(String eventName, String params) {
        if (eventName.equals("login")) {
            if (AppActivity.PUSH_TOKEN != null) {
               Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('pushTokenUpdate',['" + escapeJsString(AppActivity.PUSH_TOKEN) + "");
            }
        }
    }

    /**
     * The id is stored before the alias is bound, so a later pushInit or logout sees the same
     * value.
     */
    public static void doSomeLoginSucceedOperate(String userId) {
        uid = userId;
        SocialSdk.setPushAlias(userId);
    }

    /**
     * Uses the last stored uid and does not clear it. A logout with no prior login passes "".
     */
    public static void doSomeLogoutSucceedOperate() {
        SocialSdk.removePushAlias(uid);
    }

    /**
     * Posts the page-end event; the page name should match the one given to beginLogPageView.
     */
    public static void endLogPageView(String pageName) {
        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onPageEnd(pageName);
            }
        });
    }

    /**
     * The attribute JSON is parsed on the calling thread. An empty string means no attributes and
     * selects the plain onEvent. For example, "" gives onEvent(app, name), while {"level":3} gives
     * onEventObject with a one-entry map.
     */
    public static void event(String eventName, String attributes) {
        Map jsonObject = null;
        if (attributes.length() > 0) {
            jsonObject = (Map) JsonParser.parse(attributes);
        }
        // This is an unchecked assignment into an effectively final local, so the Runnable below
        // can capture it.
        Map<String, Object> attributesMap = jsonObject;
        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (attributesMap == null) {
                    MobclickAgent.onEvent(AppApplication.getApplication(), eventName);
                }
                else {
                    MobclickAgent.onEventObject(AppApplication.getApplication(), eventName, attributesMap);
                }


            }
        });
    }

    /**
     * On API 21 and above it reads the capacity percentage from BatteryManager. On older levels,
     * registerReceiver with a null receiver returns the last sticky battery intent without
     * registering anything. EXTRA_LEVEL is the raw level, not divided by EXTRA_SCALE, and -1 when
     * absent.
     */
    public static int fetchBatteryLevel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) Cocos2dxActivity.getContext().getSystemService(Context.BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            Intent batteryIntent = new ContextWrapper(Cocos2dxActivity.getContext().getApplicationContext()).registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
    }

    public static int fetchDeviceVolume() {
        AudioManager am = (AudioManager) Cocos2dxActivity.getContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 获取当前音量
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Scales the music stream to 0–100 with integer division that rounds down. For example,
        // current 7 of max 15 gives 700 / 15 = 46.
        return currentVolume * 100 / maxVolume;
    }

    /**
     * Returns a device identifier string. Above API 28 it reads the ANDROID_ID setting, and when
     * that is null or empty, or on older levels, it uses fetchMacAddress instead.
     */
    public static String fetchIMEI() {
        String result = null;
        try {
            if (Build.VERSION.SDK_INT > 28) {
                result = Settings.System.getString(Cocos2dxActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (result == null || result.equals("")) {
                result = fetchMacAddress();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (result.equals("")) {
                result = fetchMacAddress();
            }
        }
        // Null is turned into "", so script always gets a string.
        return (result == null ? "" : result);
    }

    /**
     * Walks every network interface that has a non-empty hardware address and formats it. Only the
     * result for the interface named wlan0 is kept, and the last such match wins. Colons are then
     * stripped. A SocketException is logged, and "" is returned when no wlan0 is found.
     */
    public static String fetchMacAddress()
    {
        String macSerial = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                byte[] macBytes = ni.getHardwareAddress();
                if (macBytes != null && macBytes.length != 0) {
                    StringBuilder macBuilder = new StringBuilder();
                    for (byte b : macBytes) {
                        macBuilder.append(String.format("", b));
                    }
                    if (macBuilder.length() > 0) {
                        macBuilder.deleteCharAt(macBuilder.length() - 1);
                    }
                    String mac = macBuilder.toString();
                    if (ni.getName().equals("wlan0")) {
                        macSerial = mac;
                    }
                }
            }

        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        macSerial = macSerial.replace(":", "");
        return macSerial;
    }

    /**
     * Keeps a per-version copy of the bundled project.manifest under the app files directory. For
     * version code 42 the path is files/build_42/project.manifest. An existing copy is reused
     * without reading. A new version code means a new directory, so an app update gets a fresh
     * copy, and older directories are left in place. It returns the absolute path, or "" if the
     * copy throws.
     */
    public static String fetchManifestURL() {
        AppActivity context = (AppActivity)Cocos2dxActivity.getContext();
        long code = getAppVersionCode(context);
        File realFile = new File(context.getFilesDir(), "build_" + code + "/project.manifest");
        if (realFile.exists() ) {
            return realFile.getAbsolutePath();
        }

        File parent = new File(context.getFilesDir(), "build_" + code);
        if (!parent.exists()) {
            // mkdir rather than mkdirs is enough here, since getFilesDir already exists and only
            // one level is added.
            parent.mkdir();
        }

        // try-with-resources closes both streams whether the copy ends normally or throws.
        try (InputStream myInput = context.getAssets().open("project.manifest");
             FileOutputStream fos = new FileOutputStream(realFile)) {
            byte[] buf = new byte[64 *1024];
            int sz = 0;
            while ((sz = myInput.read(buf, 0, buf.length)) != -1) {
                fos.write(buf, 0, sz);
            }
            fos.flush();
        }
        catch (Exception ex) {
            return "";
        }

        return realFile.getAbsolutePath();
    }

    /**
     * PickConfig is set through static setters, so these values also apply to any later pick.
     * requestPicture sets the same values. The picker dialog reports through pictureCallback on
     * success or error.
     */
    public static void fetchPicturesFromAlbum() {
        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final AppActivity activity = (AppActivity)Cocos2dxActivity.getContext();
                PickConfig.setAuthority("com.example.avalon.fileprovider");
                PickConfig.setCompressSize(300, 300, 300);
                PickConfig.setCompressEnabled(true);
                PickConfig.setCropEnabled(true);
                PickConfig.pickWithDialog(activity, new PickCallback() {
                    @Override
                    public void onSuccess(File file) {
                        pictureCallback(true, file, null);
                    }
                    @Override
                    public void onError(String errorMsg) {
                        pictureCallback(false, null, errorMsg);
                    }
                });
            }
        });
    }

    /**
     * Gives pixel width and height joined by a comma, for example "1080,2340".
     */
    public static String fetchScreenSize() {
        AppActivity context = (AppActivity)Cocos2dxActivity.getContext();
        Resources res = context.getResources();
        DisplayMetrics display = res.getDisplayMetrics();
        return display.widthPixels + "," + display.heightPixels;
    }

    /**
     * Narrows the long version code to int, so a code above Integer.MAX_VALUE would wrap. It is 0
     * when the package lookup fails.
     */
    public static int fetchVersionCode()
    {
        AppActivity context = (AppActivity)Cocos2dxActivity.getContext();
        return (int) getAppVersionCode(context);
    }

    /**
     * Only forwards the trade serial to SocialSdk.prepareAlias; nothing is reported back.
     */
    public static void finishTransaction(String tradeSN) {
        SocialSdk.prepareAlias(tradeSN);
    }

    /**
     * Same shutdown as the positive button of channelExit, posted to the main thread without
     * asking the user.
     */
    public static void forceExitApp() {
        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onKillProcess(AppApplication.getApplication());
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * From API 28 on, getLongVersionCode is used; older levels read the int versionCode field. 0
     * is returned if the package is not found.
     */
    private static long getAppVersionCode(Context context) {
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionCode;
    }

    /**
     * Blocking GET that buffers the whole body in memory. The connect timeout is 4 s, and no read
     * timeout is set. A non-2xx response makes getInputStream throw IOException, and disconnect
     * runs in every case. Android throws NetworkOnMainThreadException if this is called on the
     * main thread.
     */
    public static byte[] getFile(String address) throws IOException {

        URL url=new URL(address);
        HttpURLConnection conn= (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(4000);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int len = 0;
        try (InputStream inputStream = conn.getInputStream()) {
            while( (len = inputStream.read(buffer)) != -1 ){
                outStream.write(buffer, 0, len);
            }
        } finally {
            conn.disconnect();
        }
        return outStream.toByteArray();
    }

    /**
     * Returns null when the file is missing or when the command built from the file's absolute
     * path fails or is interrupted. It waits for that command to finish, then builds an
     * ACTION_VIEW intent for the package archive MIME type.
     */
    private static Intent getInstallAppIntent(
            final Context context, final File file)
    {
        if (!file.exists()) {
            return null;
        }

        try {
            String command = "" + file.getAbsolutePath();
            Process process = Runtime.getRuntime().exec(command);
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // On N and above the content URI needs read access granted to the installer. Before N a
        // plain file URI is used, and only the default category is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }

        final Uri data = getUriForFile(context, file);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * Downloads on the calling thread into cache/update.apk, replacing any earlier copy, then
     * opens the installer. An IOException while downloading or writing is logged, and the method
     * returns without showing any UI.
     */
    public static void downloadAndInstall(final String packageUrl) {
        Context context = Cocos2dxActivity.getContext();
        File file = new File(context.getCacheDir(), "update.apk");
        try {
            byte[] data = getFile(packageUrl);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = getInstallAppIntent(context, file);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * On N and above, the FileProvider authority is the package name plus ".fileprovider", which
     * must match a provider declared in the manifest. FileProvider throws IllegalArgumentException
     * for a file outside its configured paths.
     */
    private static Uri getUriForFile(Context context, File file) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                    file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * The name is a fixed literal; no runtime lookup takes place.
     */
    public static String fetchChannelName() {
        return "Taptap";
    }

    /**
     * The SDK callback's thread is not assumed: both outcomes are moved to the GL thread before
     * evalString. On success msg fills the third array slot after true and ''; on failure it fills
     * the second slot after false.
     */
    public static void googleLogin() {
        final AppActivity activity = (AppActivity)Cocos2dxActivity.getContext();
        SocialSdk.prepareLogin(activity, new SdkCallback() {
            @Override
            public void onAuthResult(boolean login, final String msg) {
                super.onAuthResult(login, msg);
                if (login) {
                    activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('googleLogin',[true,'','" + escapeJsString(msg) + "");
                        }
                    });
                }
                else {
                    activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('googleLogin',[false,'" + escapeJsString(msg) + "");
                        }
                    });
                }
            }
        });
    }

    /**
     * Payment starts on the main thread, and no result callback is set up in this method.
     */
    public static void googlePay(final String payThrowStr) {
        final AppActivity activity = (AppActivity)Cocos2dxActivity.getContext();
        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SocialSdk.preparePay(activity, payThrowStr);
            }
        });
    }

    /**
     * Only the literal "true" starts push init; null or any other value returns at once. In the
     * main process pushInit runs on a new background thread, and in other processes it runs
     * inline. No flag is kept here, so each qualifying call runs pushInit again.
     */
    public static void initSDK(String key) {
        if (key == null || !key.equals("true")) {
            return;
        }
        if (UMUtils.isMainProgress(AppApplication.getApplication())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pushInit();
                }
            }).start();
        }
        else {
            pushInit();
        }
    }

    /**
     * Sends the analytics profile sign-in on the main thread.
     */
    public static void onLogin(String userInfo) {
        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onProfileSignIn(userInfo);
            }
        });
    }

    /**
     * Matching analytics profile sign-out, posted to the main thread.
     */
    public static void onLogout() {
        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onProfileSignOff();
            }
        });
    }

    /**
     * Needs the VIBRATE permission in the manifest; the one-argument vibrate call is the legacy
     * duration form.
     */
    public static void phoneShock() {
        Context context = Cocos2dxActivity.getContext();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        vibrator.vibrate(500);
    }

    /**
     * On success the picked file is decoded, re-encoded as JPEG at quality 100 and Base64-encoded.
     * Any failure, including a null bitmap from decodeFile, calls this method once more with
     * success false and a fixed message, so script gets exactly one callback. Both outcomes reach
     * script on the GL thread as an imagePicker callback.
     */
    private static void pictureCallback(boolean success, final File file, final String errorMessage) {
        AppActivity activity = (AppActivity)Cocos2dxActivity.getContext();
        if (success) {
            String base64Image = "";
            try {
                Bitmap bitmap= BitmapFactory.decodeFile(file.getPath());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.close();
                byte[] bitmapBytes = bos.toByteArray();
                // NO_WRAP leaves out line breaks. The Base64 alphabet has no quote or backslash,
                // which is why this value skips escapeJsString.
                base64Image = Base64.encodeToString(bitmapBytes, 0, bitmapBytes.length, Base64.NO_WRAP);
            }
            catch (Exception e) {
                e.printStackTrace();
                pictureCallback(false, null, "读取图片失败");
                return;
            }
            final String encodedImage = base64Image;

            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('imagePicker',[true,'','" + encodedImage + "");
                }
            });
        }
        else {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('imagePicker',[false,'" + escapeJsString(errorMessage) + "");
                }
            });
        }
    }

    /**
     * Starts push with the uid current at call time, which is "" before login. Custom push
     * messages are routed into the notification buffer, and the crash reporter is initialized
     * afterwards.
     */
    public static void pushInit() {
        final Application app = AppApplication.getApplication();
        SocialSdk.initPushSdk(app, uid, new SdkCallback() {
            @Override
            public void onCustomMessage(String message) {
                remoteNotificationClickHander(message);
            }
        });

        BuglyAgent.initSDK(app.getApplicationContext(),"");
    }

    public static boolean qqInstanlled() {
        return SocialSdk.isQqInstalled();
    }

    /**
     * A Looper is prepared on threads that lack one before the system service is used. Having no
     * clip, a non-text first item or any other exception all give "".
     */
    public static String readTextFromClipboard() {
        try {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            ClipboardManager cm = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = cm.getPrimaryClip();
            return clipData.getItemAt(0).getText().toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stores the payload, then tries delivery. If script is not ready yet it waits for
     * bridgeInitSucceed, and a second notification in the meantime replaces the first, so only the
     * latest is delivered.
     */
    public static void remoteNotificationClickHander(String data) {
        remoteNotificationData = data;
        remoteToCocos();
    }

    /**
     * The readiness check runs on the calling thread, but the Runnable reads the field when it
     * runs on the GL thread and clears it after evaluating. A payload that replaced the checked
     * one before then is what gets sent.
     */
    public static void remoteToCocos() {
        if (didBridgeInitSucceed&&remoteNotificationData.length() > 0) {
            AppActivity appActivity = (AppActivity)Cocos2dxActivity.getContext();
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('remoteNotificationClick',['" + escapeJsString(remoteNotificationData) + "");

                    remoteNotificationData = "";
                }
            });
        }
    }

    /**
     * Uses request code 100, the same as userAgreePrivcy. It returns true at once whatever the
     * user decides, since the answer arrives asynchronously.
     */
    public static boolean requestAndroidPermissions() {
        String[] permissions = {
                "",
                "",
                "",
                ""
        };
        ActivityCompat.requestPermissions((AppActivity)Cocos2dxActivity.getContext(), permissions, 100);
        return true;
    }

    /**
     * Same PickConfig setup as fetchPicturesFromAlbum, but the flag picks the camera or the
     * gallery directly instead of showing a chooser dialog.
     */
    public static void requestPicture(final boolean camera) {
        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final AppActivity activity = (AppActivity)Cocos2dxActivity.getContext();
                PickConfig.setAuthority("com.example.avalon.fileprovider");
                PickConfig.setCompressSize(300, 300, 300);
                PickConfig.setCompressEnabled(true);
                PickConfig.setCropEnabled(true);
                if (camera) {
                    PickConfig.pickFromCamera(activity, new PickCallback() {
                        @Override
                        public void onSuccess(File file) {
                            pictureCallback(true, file, null);
                        }
                        @Override
                        public void onError(String errorMsg) {
                            pictureCallback(false, null, errorMsg);
                        }
                    });
                }
                else {
                    PickConfig.pickFromGallery(activity, new PickCallback() {
                        @Override
                        public void onSuccess(File file) {
                            pictureCallback(true, file, null);
                        }
                        @Override
                        public void onError(String errorMsg) {
                            pictureCallback(false, null, errorMsg);
                        }
                    });
                }
            }
        });
    }

    /**
     * The clip is set on the main thread. "Label" is only the clip's description and is not part
     * of the copied text.
     */
    public static void saveTextToClipboard(final String text) {
        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    /**
     * The install check runs on the calling thread, and when it fails script is told straight
     * away, without a GL-thread hop. Otherwise the share runs on the main thread, and no result is
     * reported here.
     */
    public static void shareWithQQ(final String title,
                                   final String desc,
                                   final String url,
                                   final String imageUrl)
                                   throws IOException {
        if (!qqInstanlled()) {
            Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('wxLogin',[false,'未安装QQ','']" + ");");
            return;
        }

        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SocialSdk.shareWebToQq(title, desc, url, imageUrl);
            }
        });
    }

    /**
     * The image is downloaded on the calling thread before anything is posted. An IOException from
     * getFile reaches the caller, and nothing is shared.
     */
    public static void shareWithWX(final String title,
                                   final String desc,
                                   String url,
                                   String imageUrl)
                                   throws IOException {
        if (!wxInstalled()) {
            Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('wxLogin',[false,'未安装微信','']" + ");");
            return;
        }

        final byte[] imageBytes = getFile(imageUrl);

        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SocialSdk.shareWebToWeChat(title, desc, imageBytes, url);
            }
        });
    }

    /**
     * Zips the file or directory at logPath into cache/tempLog.zip, replacing any earlier copy,
     * and uploads it under the key log/ followed by gameLogName. The outcome reaches script as an
     * uploadLog callback. If zipping fails, script gets false and a message, and no upload starts.
     */
    public static void uploadLogToServer(String logPath, final String gameLogName) {
        AppActivity activity = (AppActivity)Cocos2dxActivity.getContext();
        File file = new File(logPath);
        File zipFile = new File(activity.getCacheDir(), "tempLog.zip");
        boolean zipped = false;
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // The parent path is passed as the root, so entry names are full paths. For example,
            // logPath /d/logs/a.txt gives the entry /d/logs/a.txt.
            zipped = zipFile(file, file.getParent(), zos);
            zos.finish();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // zipped stays false when zipFile or finish throws, because the assignment is never
        // reached or the catch runs.
        if (!zipped) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('uploadLog',[false,'压缩日志文件失败']);");
                }
            });
            return;
        }

        String secretId = "";
        String secretKey = "";
        long keyDuration = 30L; //SECRETID和SECRETKEY的有效期限，单位秒
        String region = "ap-shanghai";
        String bucket = "avalon-YOUR_APPID";
        String logPathFileName = "log/" + gameLogName;

        boolean isHttps = true; //使用HTTPS请求
        /**
         * 初始化 {@link CosXmlServiceConfig} 对象，设置请求地域相关信息
         */
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(isHttps)
                .builder();

        /**
         * 初始化 {@link ShortTimeCredentialProvider} 对象，设置用户永久密钥信息
         */
        ShortTimeCredentialProvider shortTimeCredentialProvider =
                new ShortTimeCredentialProvider(secretId, secretKey, keyDuration);

        /**
         * 初始化 {@link CosXmlSimpleService} 对象，用于与cos服务交互
         */
        CosXmlSimpleService cosXmlSimpleService = new CosXmlSimpleService(Cocos2dxActivity.getContext(),
                serviceConfig, shortTimeCredentialProvider);

        /**
         * 初始化 {@link TransferConfig}，这里使用默认配置
         */
        TransferConfig transferConfig = new TransferConfig.Builder().build();

        /**
         * 初始化 {@link TransferManager} 用于上传和下载任务
         */
        TransferManager transferManager = new TransferManager(cosXmlSimpleService, transferConfig);

        //filePath 必须是本地真实的绝对路径
        String filePath = zipFile.getPath();

        // The call returns at once; the result arrives only through the listener attached next.
        COSXMLUploadTask cosxmlUploadTask = transferManager.upload(bucket, logPathFileName, filePath, null);

        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // Listener callbacks come from the transfer SDK, so each one hops to the GL thread
                // before touching script.
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('uploadLog',[true,'']);");
                    }
                });
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception,
                               CosXmlServiceException serviceException) {
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('uploadLog',[false,'上传日志失败']);");
                    }
                });
            }
        });
    }

    /**
     * One-time setup after privacy consent: analytics config, then push init, then the permission
     * request. Later calls return immediately because of sdkInitFlag.
     */
    public static void userAgreePrivcy() {

        if (sdkInitFlag) {
            return;
        }
        sdkInitFlag = true;

        final Application app = AppApplication.getApplication();
        //sdk初始化
        UMConfigure.init(app.getApplicationContext(),
                "",
                "default",
                UMConfigure.DEVICE_TYPE_PHONE,
                "");

        // Same thread choice as initSDK: a background thread in the main process, inline anywhere
        // else.
        if (UMUtils.isMainProgress(app)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pushInit();
                }
            }).start();
        }
        else {
            pushInit();
        }

        //核心功能(SDK初始化和权限申请之间注意先后顺序)
        String[] permissions = { "",
                "",
                "",
                "" };
        // Uses request code 100, the same as requestAndroidPermissions, and the result arrives
        // later through the activity.
        ActivityCompat.requestPermissions((AppActivity)Cocos2dxActivity.getContext(), permissions, 100);
    }

    /**
     * When the app is missing, script is told on the calling thread. Otherwise login starts on the
     * main thread, and only a false result from the SDK callback is reported back, on the GL
     * thread.
     */
    public static void wxLogin() {
        if (!wxInstalled()) {
            Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('wxLogin',[false,'未安装微信','']" + ");");
            return;
        }

        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SocialSdk.loginWeChat(new SdkCallback() {
                    @Override
                    public void onPayResult(boolean result, final String error) {
                        if (!result) {
                            AppActivity appActivity = (AppActivity)Cocos2dxActivity.getContext();
                            appActivity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('wxLogin',[false,'" + escapeJsString(error) + "");
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * The six payment fields pass through unchanged. When the app is missing, script is told on
     * the calling thread, and only an unpaid result from the SDK is sent back, on the GL thread.
     */
    public static void wxPay(final String appId,
                             final String partnerId,
                             final String prepayId,
                             final String nonceStr,
                             final String timeStamp,
                             final String sign
    )
    {
        if (!wxInstalled()) {
            Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('wxPay',[false,'未安装微信']" + ");");
            return;
        }

        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SocialSdk.payWeChat(
                        appId,
                        partnerId,
                        prepayId,
                        nonceStr,
                        timeStamp,
                        sign,
                        new SdkCallback() {
                            @Override
                            public void onPayResult(boolean paid, final String errStr) {
                                if (!paid) {
                                    AppActivity appActivity = (AppActivity)Cocos2dxActivity.getContext();
                                    appActivity.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxJavascriptJavaBridge.evalString("window['Bridge']['callback']('wxPay',[false,'" + escapeJsString(errStr) + "");
                                        }
                                    });
                                }
                            }
                        }
                );
            }
        });
    }

    public static boolean wxInstalled() {
        return SocialSdk.isWeChatInstalled();
    }

    private static String escapeJsString(String s) {
        String in = String.valueOf(s);
        StringBuilder sb = new StringBuilder(in.length() + 16);
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Recursively writes resFile into zos under accumulated paths. A non-empty directory gets no
     * entry of its own, only its children do. An empty directory, or one whose listFiles is null,
     * gets a single entry ending in "/". Leaves always return true, so the result is true or an
     * IOException is thrown.
     */
    private static boolean zipFile(File resFile, String rootpath, ZipOutputStream zos) throws IOException {
        // An empty root adds no separator. For example, root "" and name "a" give "a", while root
        // "x" gives "x/a" using the platform separator.
        rootpath = rootpath + (rootpath.equals("") ? "" : File.separator) + resFile.getName();

        if(resFile.isDirectory()){
            File[] fileList = resFile.listFiles();


            if(fileList!=null&& fileList.length>0){
                for(File file : fileList){
                    boolean zipped = zipFile(file, rootpath, zos);
                    if (!zipped) {
                        return false;
                    }
                }
            }else{
                ZipEntry zipEntry = new ZipEntry(rootpath+"/");
                zos.putNextEntry(zipEntry);
                zos.closeEntry();
            }
        }else{
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(resFile));
                ZipEntry zipEntry = new ZipEntry(rootpath);
                zos.putNextEntry(zipEntry);
                // A 512 KiB buffer; each read writes only the bytes returned.
                int READ_BIG_BYTES = 512 * 1024;
                byte[] buffer = new byte[READ_BIG_BYTES];
                int len = 0;
                while((len = is.read(buffer, 0, READ_BIG_BYTES))!=-1){
                    zos.write(buffer, 0, len);
                }
                zos.closeEntry();
            } finally {
                // The input file is closed even if a zip write throws. zos stays open for the
                // caller to finish.
                if(is!=null){
                    is.close();
                }
            }
        }

        return true;
    }

    /**
     * Fixed answers for script: picture selection, payment and sharing through checkCanWXShare are
     * reported as available without any runtime check.
     */
    public static boolean checkCanDistinguishPicSelect() {
        return true;
    }

    public static boolean checkCanPay() {
        return true;
    }

    public static boolean checkCanWXShare() {
        return true;
    }

    /**
     * Channel login is reported as unsupported, and channelLogin and channelLogout below have
     * empty bodies.
     */
    public static boolean supportChannelLogin() {
        return false;
    }

    public static void channelLogin() {

    }

    public static void channelLogout() {

    }
}
