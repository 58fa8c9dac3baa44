// Stand-in for the push service's oppo phone-vendor channel: there is no vendor push service here.
package org.android.agoo.oppo;

public class OppoRegister {

    public static void register(android.content.Context context, String appKey, String appSecret) {
    }
}
