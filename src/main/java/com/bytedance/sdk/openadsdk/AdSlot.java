/*
 * Immutable description of one ad request, built through the nested Builder and read by the ad
 * loader when it forms the request URL. Fields the builder never sets keep Java defaults: a null
 * code id, no deep link and zero sizes. toJsonObj gives the same six values as a JSON object.
 */
package com.bytedance.sdk.openadsdk;

/** An ad request: the slot's code id and the size the app accepts. */
public class AdSlot {
    /**
     * Sent as the code_id query parameter; a null id goes out as the text "null".
     */
    private final String codeId;
    private final boolean supportDeepLink;
    /**
     * The ad request sends the image size as width and height; the express view size below is not
     * part of that query.
     */
    private final int imgAcceptedWidth;
    private final int imgAcceptedHeight;
    private final float expressViewAcceptedWidth;
    private final float expressViewAcceptedHeight;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        supportDeepLink = b.supportDeepLink;
        imgAcceptedWidth = b.imgAcceptedWidth;
        imgAcceptedHeight = b.imgAcceptedHeight;
        expressViewAcceptedWidth = b.expressViewAcceptedWidth;
        expressViewAcceptedHeight = b.expressViewAcceptedHeight;
    }

    public String getCodeId() {
        return codeId;
    }

    public boolean isSupportDeepLink() {
        return supportDeepLink;
    }

    public int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return imgAcceptedHeight;
    }

    public float getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    /** The slot as JSON (what an ad's material keeps of its request). */
    public org.json.JSONObject toJsonObj() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("codeId", codeId);
            json.put("supportDeepLink", supportDeepLink);
            json.put("imgAcceptedWidth", imgAcceptedWidth);
            json.put("imgAcceptedHeight", imgAcceptedHeight);
            json.put("expressViewAcceptedWidth", expressViewAcceptedWidth);
            json.put("expressViewAcceptedHeight", expressViewAcceptedHeight);
        } catch (org.json.JSONException ignored) {
        }
        return json;
    }

    /**
     * Each setter overwrites its value and returns the same builder so calls can be chained. build
     * may be called more than once, each time making a new slot from the current values.
     */
    public static class Builder {
        private String codeId;
        private boolean supportDeepLink;
        private int imgAcceptedWidth;
        private int imgAcceptedHeight;
        private float expressViewAcceptedWidth;
        private float expressViewAcceptedHeight;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        /**
         * Width and height are set together; calling again replaces both.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            imgAcceptedWidth = width;
            imgAcceptedHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            expressViewAcceptedWidth = width;
            expressViewAcceptedHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
