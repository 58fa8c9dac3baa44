// Stand-in for the Tencent COS storage service (see transfer/TransferManager): a request's result.
package com.tencent.cos.xml.model;

public class CosXmlResult {
}
