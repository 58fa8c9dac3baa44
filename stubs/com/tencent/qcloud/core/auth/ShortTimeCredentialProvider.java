// Stand-in for the Tencent COS storage service (see transfer/TransferManager): the keys; the local folder asks for none.
package com.tencent.qcloud.core.auth;

public class ShortTimeCredentialProvider {

    public ShortTimeCredentialProvider(String secretId, String secretKey, long keyDuration) {
    }
}
