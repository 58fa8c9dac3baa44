// Stand-in for the Tencent COS storage service (see transfer/TransferManager): a failure on the client's side.
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {

    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
