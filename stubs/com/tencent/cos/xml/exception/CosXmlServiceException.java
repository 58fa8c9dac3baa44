// Stand-in for the Tencent COS storage service (see transfer/TransferManager): a failure that the service answers.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
}
