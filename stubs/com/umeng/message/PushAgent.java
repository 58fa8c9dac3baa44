// Stand-in for the push service's client: the real one needs the push servers, which never answer here.
// It registers this install under a token kept in the app's preferences, holds the alias, and hands the
// messages and notification clicks that the service delivers to the handlers the app set.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;
    private String alias;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        callback.onSuccess(token);
    }

    /** No notification is shown here, so quiet hours and mute time change nothing. */
    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    public void setMuteDurationSeconds(int seconds) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setAlias(String alias, String type) {
        this.alias = alias;
    }

    public void deleteAlias(String alias, String type) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
        }
    }

    public String getAlias() {
        return alias;
    }

    /** The service delivers a custom message. */
    public void deliverMessage(UMessage message) {
        if (messageHandler != null) {
            messageHandler.dealWithCustomMessage(context, message);
        }
    }

    /** The user clicks a notification of the service's. */
    public void clickNotification(UMessage message) {
        if (clickHandler != null) {
            clickHandler.launchApp(context, message);
        }
    }
}
