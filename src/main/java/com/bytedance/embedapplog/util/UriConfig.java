package com.bytedance.embedapplog.util;

// the analytics server's addresses; the base comes from the setting "applog.server" (http://host:port)
public class UriConfig {
    public static final String SERVER_PROPERTY = "applog.server";

    private final String registerUri;
    private final String activeUri;
    private final String settingUri;
    private final String abConfigUri;
    private final String[] sendHeadersUris;

    public UriConfig(String base) {
        registerUri = base + "/register";
        activeUri = base + "/active";
        settingUri = base + "/settings";
        abConfigUri = base + "/abconfig";
        sendHeadersUris = new String[]{base};
    }

    // 0 is the default server; the base is read from the setting
    public static UriConfig creatUriConfig(int type) {
        return new UriConfig(System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:0"));
    }

    public String getRegisterUri() {
        return registerUri;
    }

    public String getActiveUri() {
        return activeUri;
    }

    public String getSettingUri() {
        return settingUri;
    }

    public String getABConfigUri() {
        return abConfigUri;
    }

    public String[] getSendHeadersUris() {
        return sendHeadersUris;
    }
}
