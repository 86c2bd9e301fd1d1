/*
 * Holds what the host passes at init. aid and channel are fixed by the constructor. The only
 * setter is setProcess, so the remaining fields keep their Java defaults (null, 0 or false),
 * except imeiEnable, which starts true. The sensitive-info provider defaults to a lambda returning
 * null, so getMac reads null unless a different provider is in place.
 */
package com.bytedance.embedapplog;

// what the host tells the SDK at init
public class InitConfig {
    private final String aid;
    private final String channel;
    private String googleAid;
    private String language;
    private String region;
    private String abVersion;
    private String releaseBuild;
    private String appName;
    private int versionCode;
    private int updateVersionCode;
    private int manifestVersionCode;
    private String version;
    private String tweakedChannel;
    private String abClient;
    private String abGroup;
    private String abFeature;
    private String versionMinor;
    private String appImei;
    /**
     * The one field defaulting to true.
     */
    private boolean imeiEnable = true;
    private boolean playEnable;
    private String ziJieCloudPkg;
    private String aliyunUdid;
    // 0 = not known yet, 1 = main process, 2 = other
    private int process;
    private IPicker picker;
    // by default the host gives no MAC
    private ISensitiveInfoProvider sensitiveInfoProvider = () -> null;

    /**
     * aid and channel are final; null is accepted.
     */
    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() { return aid; }
    public String getChannel() { return channel; }
    public String getGoogleAid() { return googleAid; }
    public String getLanguage() { return language; }
    public String getRegion() { return region; }
    public String getAbVersion() { return abVersion; }
    public String getReleaseBuild() { return releaseBuild; }
    public String getAppName() { return appName; }
    public int getVersionCode() { return versionCode; }
    public int getUpdateVersionCode() { return updateVersionCode; }
    public int getManifestVersionCode() { return manifestVersionCode; }
    public String getVersion() { return version; }
    public String getTweakedChannel() { return tweakedChannel; }
    public String getAbClient() { return abClient; }
    public String getAbGroup() { return abGroup; }
    public String getAbFeature() { return abFeature; }
    public String getVersionMinor() { return versionMinor; }
    public String getAppImei() { return appImei; }
    public boolean isImeiEnable() { return imeiEnable; }
    public boolean isPlayEnable() { return playEnable; }
    public String getZiJieCloudPkg() { return ziJieCloudPkg; }
    public String getAliyunUdid() { return aliyunUdid; }
    public int getProcess() { return process; }
    /**
     * true stores 1 and false stores 2; the field stays 0 until this is called.
     */
    public void setProcess(boolean main) { process = main ? 1 : 2; }
    public IPicker getPicker() { return picker; }
    public ISensitiveInfoProvider getSensitiveInfoProvider() { return sensitiveInfoProvider; }
}
