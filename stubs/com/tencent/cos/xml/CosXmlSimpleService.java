// Stand-in for the Tencent COS storage service (see transfer/TransferManager): the service, whose
// buckets are folders under the app's files/cos/<region>/.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import java.io.File;

public class CosXmlSimpleService {

    private final File root;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, ShortTimeCredentialProvider credentials) {
        root = new File(context.getFilesDir(), "cos/" + config.region);
    }

    public File objectFile(String bucket, String cosPath) {
        return new File(new File(root, bucket), cosPath);
    }
}
