// Stand-in for the push service's vivo phone-vendor channel: there is no vendor push service here.
package org.android.agoo.vivo;

public class VivoRegister {

    public static void register(android.content.Context context) {
    }
}
