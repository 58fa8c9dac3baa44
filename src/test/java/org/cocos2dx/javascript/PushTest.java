/*
 * Tests the push path through the push SDK's PushAgent: registering hands the device token to
 * AppActivity.PUSH_TOKEN, the alias follows the signed-in uid, and delivered messages and clicked
 * notifications reach the scripts only after Bridge.bridgeInitSucceed. Each test starts a fresh
 * AppActivity and reads what the scripts received through ScriptLines, while tearDown resets
 * Bridge's static state. Some calls start push in the background, so awaitAlias polls until the
 * alias appears.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.cocos2dx.javascript.bridge.Bridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Jobs 2, 3 and 4: the push token, the alias and notifications reach the scripts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private PushAgent agent;

    /** The scripts' state lives in statics, which outlast a test; the next app starts without it. */
    @After
    public void tearDown() {
        Bridge.didBridgeInitSucceed = false;
        Bridge.uid = "";
        Bridge.remoteNotificationData = "";
    }

    @Before
    public void setUp() {
        agent = PushAgent.getInstance(Robolectric.setupActivity(AppActivity.class));
    }

    private static UMessage message(String custom, String extraKey, String extraValue) {
        UMessage message = new UMessage();
        message.custom = custom;
        // A null extraKey leaves extra null rather than an empty map, to cover messages with no
        // extra at all.
        message.extra = extraKey == null ? null : Collections.singletonMap(extraKey, extraValue);
        return message;
    }

    /** Waits for the alias that a background push start sets. */
    private String awaitAlias() throws InterruptedException {
        // Polls at most 100 times at 50 ms, about five seconds, and returns null if no alias shows
        // up.
        for (int i = 0; i < 100 && agent.getAlias() == null; i++) {
            Thread.sleep(50);
        }
        return agent.getAlias();
    }

    @Test
    public void startHandsTokenOnAndSetsAliasForLoggedInUser() {
        final String[] token = new String[1];
        agent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                token[0] = deviceToken;
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
            }
        });
        assertEquals(token[0], AppActivity.PUSH_TOKEN);

        // With no uid yet nothing is set; after uid u1 the alias is set, which shows registering
        // also met Kit's token condition.
        Kit.setPushAlias();
        assertNull(agent.getAlias());
        Bridge.uid = "u1";
        Kit.setPushAlias();
        assertEquals("u1", agent.getAlias());

        // Only the login report pushes the token to the scripts; the share report sends nothing.
        Bridge.doReport("share", "");
        assertTrue(ScriptLines.all().isEmpty());
        Bridge.doReport("login", "");
        assertEquals("window['Bridge']['callback']('pushTokenUpdate',['" + token[0], ScriptLines.all().get(0));
    }

    @Test
    public void loginSetsAliasAndLogoutRemovesIt() {
        // Login sets the alias to the given uid and logout clears it.
        Bridge.doSomeLoginSucceedOperate("u2");
        assertEquals("u2", agent.getAlias());
        Bridge.doSomeLogoutSucceedOperate();
        assertNull(agent.getAlias());
    }

    @Test
    public void messagesAndClicksReachScriptsOnceAfterHandshake() {
        // A message delivered before the handshake is held, not lost: it becomes the first line
        // once remoteToCocos runs.
        agent.deliverMessage(message("{\"room\":'7'}", null, null));
        assertTrue(ScriptLines.all().isEmpty());
        Bridge.bridgeInitSucceed("1.2.0");
        assertEquals("1.2.0", Bridge.gameVersion);
        Bridge.remoteToCocos();
        // A message with no custom text and no extra adds nothing, while the click's extra value
        // is sent, giving two lines in all.
        agent.deliverMessage(message(null, null, null));
        agent.clickNotification(message(null, "extra", "mail"));
        assertEquals(2, ScriptLines.all().size());
        // The custom JSON arrives with each quote and apostrophe backslashed, so it fits inside a
        // quoted script string.
        assertEquals("window['Bridge']['callback']('remoteNotificationClick',['{\\\"room\\\":\\'7\\'}", ScriptLines.all().get(0));
        assertEquals("window['Bridge']['callback']('remoteNotificationClick',['mail", ScriptLines.all().get(1));
    }

    @Test
    public void clickWithoutExtraKeyReachesNothing() {
        // Only an extra under the key extra is sent; any other key gives nothing before or after
        // the handshake.
        agent.clickNotification(message(null, "other", "x"));
        Bridge.bridgeInitSucceed("1.2.0");
        agent.clickNotification(message(null, "other", "x"));
        assertTrue(ScriptLines.all().isEmpty());
    }

    @Test
    public void initSdkStartsPushOnlyWhenTrue() throws InterruptedException {
        Bridge.uid = "u3";
        // Only the string true starts push; false and null start nothing, which the pause and null
        // alias then confirm.
        Bridge.initSDK("false");
        Bridge.initSDK(null);
        Thread.sleep(200);
        assertNull(agent.getAlias());
        // Push starts in the background and sets the alias to the current uid.
        Bridge.initSDK("true");
        assertEquals("u3", awaitAlias());

        Bridge.bridgeInitSucceed("1.2.0");
        // After the handshake a delivered custom text goes straight to the scripts as a click
        // callback.
        agent.deliverMessage(message("gift", null, null));
        assertEquals(Collections.singletonList("window['Bridge']['callback']('remoteNotificationClick',['gift"), ScriptLines.all());
    }

    @Test
    public void userAgreePrivcyStartsOnceThenAsksForHiddenPermissions() throws InterruptedException {
        Bridge.uid = "u4";
        // The permission names are hidden strings left empty, which Android refuses.
        assertThrows(IllegalArgumentException.class, Bridge::userAgreePrivcy);
        // Push was started before the call threw, since the alias still arrives.
        assertEquals("u4", awaitAlias());
        Bridge.doSomeLogoutSucceedOperate();
        // After logout a second agreement starts nothing new, so the alias stays cleared.
        Bridge.userAgreePrivcy();
        Thread.sleep(200);
        assertNull(agent.getAlias());
    }
}
