// Stand-in for the social, payment and sign-in SDK: no sign-in or payment service can be had here, so
// sign-in signs nobody in and payments answer unpaid, each through the callback where there is one.
// Shares go to the WeChat or QQ app when it is installed; push goes to the push service.
package app.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SocialSdk {

    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final String ALIAS_TYPE = "uid";
    static final String NO_LOGIN = "登录服务不可用";
    static final String NO_PAYMENT = "支付服务不可用";

    public static boolean isWeChatInstalled() {
        return isInstalled(WECHAT_PACKAGE);
    }

    public static boolean isQqInstalled() {
        return isInstalled(QQ_PACKAGE);
    }

    private static boolean isInstalled(String packageName) {
        try {
            Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void shareWebToWeChat(String title, String description, byte[] thumbData, String webpageUrl) {
        share(WECHAT_PACKAGE, title, description + "\n" + webpageUrl);
    }

    public static void shareWebToQq(String title, String description, String url, String imageUrl) {
        share(QQ_PACKAGE, title, description + "\n" + url);
    }

    private static void share(String packageName, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Cocos2dxActivity.getContext().startActivity(intent);
    }

    /** The caller hears the sign-in's answer through onPayResult. */
    public static void loginWeChat(SdkCallback callback) {
        callback.onPayResult(false, NO_LOGIN);
    }

    public static void prepareLogin(Activity activity, SdkCallback callback) {
        callback.onAuthResult(false, NO_LOGIN);
    }

    public static void payWeChat(String appId, String partnerId, String prepayId, String nonceStr,
                                 String timeStamp, String sign, SdkCallback callback) {
        callback.onPayResult(false, NO_PAYMENT);
    }

    /** Unpaid: there is no callback to tell. */
    public static void payAlipay(Activity activity, String order) {
    }

    /** Unpaid: there is no callback to tell. */
    public static void preparePay(Activity activity, String pay) {
    }

    /** No purchase was made, so none is finished. */
    public static void prepareAlias(String tradeSN) {
    }

    public static void initPushSdk(Application app, final String uid, final SdkCallback callback) {
        final PushAgent agent = PushAgent.getInstance(app);
        agent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                if (uid != null && uid.length() > 0) {
                    agent.setAlias(uid, ALIAS_TYPE);
                }
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
            }
        });
        agent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage message) {
                if (message.custom != null) {
                    callback.onCustomMessage(message.custom);
                }
            }
        });
    }

    public static void setPushAlias(String alias) {
        PushAgent.getInstance(Cocos2dxActivity.getContext()).setAlias(alias, ALIAS_TYPE);
    }

    public static void removePushAlias(String alias) {
        PushAgent.getInstance(Cocos2dxActivity.getContext()).deleteAlias(alias, ALIAS_TYPE);
    }
}
