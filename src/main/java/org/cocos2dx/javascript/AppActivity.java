package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: the engine's activity, which runs the game's scripts.
 */
public class AppActivity extends Cocos2dxActivity {

    //推送token，登录后交给脚本层
    public static String PUSH_TOKEN = null;
}
