// Stand-in for the Tencent COS storage service (see transfer/TransferManager): a request.
package com.tencent.cos.xml.model;

public class CosXmlRequest {
}
