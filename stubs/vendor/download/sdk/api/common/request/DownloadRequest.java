// Stand-in for the ad SDK's download library (not served): who the host app is.
package vendor.download.sdk.api.common.request;

public class DownloadRequest {
    public String appName;
    public String appId;
    public String channel;
    public String version;

    public static class DownloadRequestBuilder {
        private final DownloadRequest request = new DownloadRequest();

        public DownloadRequestBuilder setAppName(String appName) {
            request.appName = appName;
            return this;
        }

        public DownloadRequestBuilder setAppId(String appId) {
            request.appId = appId;
            return this;
        }

        public DownloadRequestBuilder setChannel(String channel) {
            request.channel = channel;
            return this;
        }

        public DownloadRequestBuilder setVersion(String version) {
            request.version = version;
            return this;
        }

        public DownloadRequest build() {
            return request;
        }
    }
}
