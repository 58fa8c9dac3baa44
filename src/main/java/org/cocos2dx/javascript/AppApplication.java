/*
 * Sets up push messaging and crash reporting once, when the application process starts. onCreate
 * first stores the instance statically, then configures the Umeng push agent and registers it. A
 * successful registration records the device token in AppActivity and calls Kit.setPushAlias.
 * Custom messages and the "extra" value of clicked notifications both go to
 * Bridge.remoteNotificationClickHander. Vendor push channels and Bugly are then initialised.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;

import com.quicksdk.QuickSdkApplication;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.cocos2dx.javascript.bridge.Bridge;
import org.cocos2dx.javascript.bugly.BuglyAgent;

public class AppApplication extends QuickSdkApplication {

    //判断是否接收到token
    public static Boolean didTokenGetSuccess = false;

    //友盟推送
    public static PushAgent mPushAgent = null;

    /**
     * Holds null until onCreate runs, so getApplication returns null before that point.
     */
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so code run from the superclass's startup can already
        // reach the instance through getApplication.
        application = this;
        super.onCreate();

        // 初始化友盟SDK
        UMConfigure.init(getApplicationContext(), "YOUR_UMENG_APP_KEY","default", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        // 开启Log日志
        UMConfigure.setLogEnabled(true);

        /**
         * 获取消息推送代理
         */
        mPushAgent = PushAgent.getInstance(getApplicationContext());


        /**
         * 免打扰时段的起止时间全部为0
         */
        mPushAgent.setNoDisturbMode(0, 0, 0, 0);

        /**
         * 设置通知静音时长(秒)
         */
        mPushAgent.setMuteDurationSeconds(5);


        //注册推送服务
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功后设置推送别名
                AppApplication.didTokenGetSuccess = true;
                // The token is stored first, so it is already set when Kit.setPushAlias runs.
                AppActivity.PUSH_TOKEN = deviceToken;
                Kit.setPushAlias();
            }

            // Failure is ignored: didTokenGetSuccess stays false and PUSH_TOKEN keeps its previous
            // value.
            @Override
            public void onFailure(String s, String s1) {

            }
        });


        //自定义消息交给脚本层处理
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                // Default handling runs first; the payload is forwarded only when both the message
                // and its custom text are non-null.
                super.dealWithCustomMessage(context, uMessage);
                if (uMessage!=null){
                    if (uMessage.custom!=null){
                        Bridge.remoteNotificationClickHander(uMessage.custom);
                    }
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);


        /**
         * 设置通知的打开方式
         */
        //点击通知后将附加数据交给脚本层
        UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage uMessage) {
                // The default launch behaviour is kept, and the extra data is forwarded only after
                // it.
                super.launchApp(context, uMessage);
                // Only the value under the key "extra" is passed on; if that key is absent, nothing is.
                Map<String,String> map = uMessage.extra;
                if(map != null && map.get("extra") != null){
                    Bridge.remoteNotificationClickHander(map.get("extra"));
                }
            }

        };
        mPushAgent.setNotificationClickHandler(clickHandler);

        // Each vendor channel is registered after the message and click handlers are installed on
        // the agent.
        MiPushRegistar.register(getApplicationContext(), "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        HuaWeiRegister.register(this);
        OppoRegister.register(this,"YOUR_OPPO_APP_KEY","YOUR_OPPO_APP_SECRET");
        VivoRegister.register(getApplicationContext());

        //Bugly SDK初始化
        BuglyAgent.initSDK(getApplicationContext(), "YOUR_BUGLY_APP_ID");

    }
}
