// Stand-in for the Tencent COS storage service (see TransferManager): an upload, done by the time it
// is returned; its listener hears the outcome.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

public class COSXMLUploadTask {

    private final CosXmlClientException failure;

    COSXMLUploadTask(CosXmlClientException failure) {
        this.failure = failure;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        if (failure == null) {
            listener.onSuccess(new CosXmlRequest(), new CosXmlResult());
        } else {
            listener.onFail(new CosXmlRequest(), failure, null);
        }
    }
}
