/*
 * A call from the page, filled through Builder, or made by withError when the message could not be
 * read, carrying only its id and a failure code.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

/** One call from the page; code is non-zero when the message could not be read. */
public class BridgeRequest {
    public int code;
    public String sdkName;
    public String methodName;
    public String payload;
    public String apiName;
    public String requestId;
    public String callbackId;
    public String handlerName;

    public static Builder builder() {
        return new Builder();
    }

    public static boolean isError(BridgeRequest request) {
        // A null request also counts as an error.
        return request == null || request.code != 0;
    }

    /**
     * Only requestId and code are set; all names and the payload stay null.
     */
    public static BridgeRequest withError(String requestId, int code) {
        BridgeRequest r = new BridgeRequest();
        r.requestId = requestId;
        r.code = code;
        return r;
    }

    @Override
    public String toString() {
        // The payload, sdkName and requestId are left out of the text.
        return "{method=" + methodName + ", api=" + apiName + ", callback=" + callbackId + ", handler=" + handlerName
                + ", code=" + code + "}";
    }

    public static class Builder {
        /**
         * Every setter writes to this one instance, and build() returns it, not a copy.
         */
        private final BridgeRequest r = new BridgeRequest();

        public Builder setSdkName(String v) {
            r.sdkName = v;
            return this;
        }

        public Builder setMethodName(String v) {
            r.methodName = v;
            return this;
        }

        public Builder setPayload(String v) {
            r.payload = v;
            return this;
        }

        public Builder setApiName(String v) {
            r.apiName = v;
            return this;
        }

        public Builder setRequestId(String v) {
            r.requestId = v;
            return this;
        }

        public Builder setCallbackId(String v) {
            r.callbackId = v;
            return this;
        }

        public Builder setHandlerName(String v) {
            r.handlerName = v;
            return this;
        }

        public BridgeRequest build() {
            return r;
        }
    }
}
