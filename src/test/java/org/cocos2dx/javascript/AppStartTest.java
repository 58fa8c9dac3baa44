/*
 * Checks start order: setting up AppActivity creates the Robolectric application, which
 * AppApplication.getApplication returns, and makes the activity the engine's current context.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertSame;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsApplicationThenActivity() {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        assertSame(RuntimeEnvironment.getApplication(), AppApplication.getApplication());
        assertSame(activity, Cocos2dxActivity.getContext());
    }
}
