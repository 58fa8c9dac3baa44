// Stand-in for the push service's xiaomi phone-vendor channel: there is no vendor push service here.
package org.android.agoo.xiaomi;

public class MiPushRegistar {

    public static void register(android.content.Context context, String appId, String appKey) {
    }
}
