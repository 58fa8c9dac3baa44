// Stand-in for the Tencent COS storage service (see transfer/TransferManager): the service's settings.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {

    final String region;

    private CosXmlServiceConfig(String region) {
        this.region = region;
    }

    public static class Builder {

        private String region = "";

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        /** Nothing goes over the network here, so the scheme changes nothing. */
        public Builder isHttps(boolean https) {
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(region);
        }
    }
}
