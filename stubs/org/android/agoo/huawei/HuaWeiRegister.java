// Stand-in for the push service's huawei phone-vendor channel: there is no vendor push service here.
package org.android.agoo.huawei;

public class HuaWeiRegister {

    public static void register(android.app.Application application) {
    }
}
