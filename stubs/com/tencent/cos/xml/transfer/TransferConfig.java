// Stand-in for the Tencent COS storage service (see transfer/TransferManager): transfer settings; there are none to set here.
package com.tencent.cos.xml.transfer;

public class TransferConfig {

    public static class Builder {

        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
