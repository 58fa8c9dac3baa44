/*
 * Sets the push alias to Bridge.uid only when AppApplication.didTokenGetSuccess is set and the uid
 * is non-empty.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.javascript.bridge.Bridge;

import app.sdk.SocialSdk;

public class Kit {

    //收到token且已登录时设置推送别名
    public static void setPushAlias() {
        if (AppApplication.didTokenGetSuccess && Bridge.uid != null && Bridge.uid.length() > 0) {
            SocialSdk.setPushAlias(Bridge.uid);
        }
    }
}
