package app.ads;

import org.json.JSONObject;

/** The ad ids and sizes of the config server's answer ("data"). */
public class AdConfig {
    /** Which splash goes first: 1 GDT splash, 2 CSJ splash, 3 GDT native splash. */
    public static final int SPLASH_GDT = 1;
    public static final int SPLASH_CSJ = 2;
    public static final int SPLASH_GDT_NATIVE = 3;

    private final JSONObject data;

    public AdConfig(JSONObject data) {
        this.data = data;
    }

    public int splashType() {
        return data.optInt("splashType", SPLASH_GDT);
    }

    public String csjAppId() {
        return data.optString("csjAppId");
    }

    public String gdtSplashId() {
        return data.optString("gdtSplashId");
    }

    public String csjSplashId() {
        return data.optString("csjSplashId");
    }

    public String gdtNativeSplashId() {
        return data.optString("gdtNativeSplashId");
    }

    public String gdtNativeRetryId() {
        return data.optString("gdtNativeRetryId");
    }

    public int gdtNativeJumpWidth() {
        return data.optInt("gdtNativeJumpWidth");
    }

    public int gdtNativeJumpHeight() {
        return data.optInt("gdtNativeJumpHeight");
    }

    public int gdtSplashWidth() {
        return data.optInt("gdtSplashWidth");
    }

    public int gdtSplashHeight() {
        return data.optInt("gdtSplashHeight");
    }

    public String csjInsertId() {
        return data.optString("csjInsertId");
    }

    /** false when the config forbids falling back to the other network */
    public boolean fallback() {
        return data.optInt("fallback", 1) != 0;
    }
}
