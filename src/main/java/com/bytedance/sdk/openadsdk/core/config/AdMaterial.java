/*
 * Holds one ad's parsed material as mutable fields filled through setters: texts, links, images,
 * media, app details and fetch settings. toJsonObject turns it back into a JSONObject. The
 * getSettings* methods read a shared FetchConfig and fall back to fixed per-method defaults when
 * none is set, so they can be queried before a config arrives. The static helpers accept a
 * possibly null material and answer flag checks with false, null or a fallback instead of
 * throwing. Equality rests on uniqueKey and pkg, and setAppDetail also starts web view setup and
 * resource preloading for the material.
 */
package com.bytedance.sdk.openadsdk.core.config;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.core.widget.webview.WebViewManager;
import com.bytedance.sdk.openadsdk.core.widget.webview.cache.WebResourceCache;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdMaterial {

    private boolean closeSplit;

    private boolean insertSplit;

    /**
     * Source of every getSettings* value; while it is null each of those getters returns its own
     * fixed default, for example 300 from getSettingsTimeout and -1 from getSettingsAdType.
     */
    private FetchConfig fetchConfig;

    /**
     * toJsonObject copies this map entry by entry into a nested object; a null map leaves that key
     * out, while an empty map still writes an empty object.
     */
    private Map<String, Object> extraParams;

    /**
     * A non-null value makes isConfirmRequired true; setAppDetail stores it and also kicks off web
     * view init and resource preloading.
     */
    private AppDetail appDetail;

    /**
     * Shared gate for isAdEnabled, isShowTypeOneEnabled and the static isEnabled,
     * isEnabledShowZero and isEnabledShowOne checks.
     */
    private boolean adEnabled;

    private int showType;

    private String appName;

    private AdSlot adSlot;

    private int duration;

    private String jsonExtra;

    /**
     * Read by isExtFlagSet; while it is null that helper's lookup throws inside its try and the
     * answer is false.
     */
    private JSONObject otherExt;

    private int sortIndex;

    public String extras;

    /**
     * Built from JSON by setAdTemplate and turned back into JSON by getTemplateJson when the
     * material is serialized.
     */
    private ExtraData adTemplate;

    private VideoInfo videoInfo;
    private boolean personalizedOff;

    private String videoAdTitle;

    private int slot;

    private ImageInfo firstImage;

    private ImageInfo secondImage;

    private String adTitle;

    private String ctaText;

    private String dpLink;

    private String brand;

    private String link;

    private String landingUrl;

    private ReportInfo dpLinkReport;

    private PlacementInfo feedback;

    private int itemType;

    private String slotName;

    private String pkg;

    private long timestamp;

    private int displayCount;

    /**
     * Optional media part. Being non-null makes isSpecialType true, and its flags and media type
     * decide isHighlightAllowed, isHighlightForced, isDisplayTypeOne and selectByConfig.
     */
    private MediaInfo highlight;

    private boolean skipFlag;

    /**
     * Stays -1 until setPriority is called, and toJsonObject writes it unchanged.
     */
    private int priority = -1;

    /**
     * getAssets returns this list itself, so changes made by callers change this material;
     * hasAvailableImages and toJsonObject both walk it.
     */
    private List<ImageInfo> images = new ArrayList<>();

    private List<String> thumbs = new ArrayList<>();

    private List<String> videos = new ArrayList<>();

    /**
     * One half of the identity used by equals and hashCode; replacing it through setUniqueKey or
     * setQrLink while the material is a key in a hash set or map makes that entry unfindable.
     */
    private String uniqueKey = de("").intern();

    private List<FilterWord> filterWords = new ArrayList<>();

    /**
     * Interaction kind: 1 makes isDislikeEnabled true and 4 makes isDownloadAd true.
     */
    private int actionType = 0;

    private String adId = "";

    private String subtitle = "";

    private int imageMode = 0;

    private int imgStyle = 2;

    private int errorCode = -200;

    private int cacheFlag = 0;

    /**
     * Starts non-null, so toJsonObject writes the switch object unless setSwitchConfig has stored
     * null.
     */
    private SwitchConfig switchConfig = new SwitchConfig();

    private int mediaType = 1;

    private int hideMode = 0;

    private int slidingFlag = 0;

    private int videoCacheLimit = 0;

    private int orientation = 1;

    private int slotLayout = 0;

    private int pageIndex = 0;

    private int source = 0;

    /**
     * Null-safe; a null material gives false instead of a NullPointerException.
     */
    public static boolean isSourceOne(AdMaterial material) {
        return material != null && material.getSource() == 1;
    }

    /**
     * The field is read once into a local. True when there is no media part or its primary flag is
     * anything but 1: flag 0 gives true, flag 1 gives false.
     */
    public boolean isHighlightAllowed() {
        MediaInfo highlight = this.highlight;
        return highlight == null || highlight.getPrimaryFlag() != 1;
    }

    /**
     * Needs a media part whose secondary flag is exactly 1; no media part gives false.
     */
    public boolean isHighlightForced() {
        MediaInfo highlight = this.highlight;
        return highlight != null && highlight.getSecondaryFlag() == 1;
    }

    /** An ad with its own media (video) part. */
    public static boolean isSpecialType(AdMaterial material) {
        return material != null && material.getHighlight() != null;
    }

    public boolean isAdEnabled() {
        return this.adEnabled;
    }

    /**
     * Instance form of isEnabledShowOne: both the enabled flag and show type 1 are required.
     */
    public boolean isShowTypeOneEnabled() {
        return isAdEnabled() && getShowType() == 1;
    }

    /**
     * Since getSettingsMode defaults to 1, a material without a FetchConfig counts as supporting
     * preload.
     */
    public boolean supportsPreload() {
        return getSettingsMode() == 1;
    }

    public int getSettingsMode() {
        // Each settings getter copies the field into a local before the null check and the read.
        FetchConfig fetchConfig = this.fetchConfig;
        if (fetchConfig == null) {
            return 1;
        }
        return fetchConfig.getCacheEnabled();
    }

    /**
     * Returns the config's preload value, defaulting to 1 when no FetchConfig is set.
     */
    public int getSettingsCountdown() {
        FetchConfig fetchConfig = this.fetchConfig;
        if (fetchConfig == null) {
            return 1;
        }
        return fetchConfig.getPreloadEnabled();
    }

    /**
     * Returns the config's report value, defaulting to 0 when no FetchConfig is set.
     */
    public int getSettingsDuration() {
        FetchConfig fetchConfig = this.fetchConfig;
        if (fetchConfig == null) {
            return 0;
        }
        return fetchConfig.getReportEnabled();
    }

    /**
     * Returns the config's fetch mode, defaulting to 0 when no FetchConfig is set.
     */
    public int getSettingsReward() {
        FetchConfig fetchConfig = this.fetchConfig;
        if (fetchConfig == null) {
            return 0;
        }
        return fetchConfig.getFetchMode();
    }

    /**
     * Returns the config's maximum cache size, defaulting to 1 when no FetchConfig is set.
     */
    public int getSettingsLayout() {
        FetchConfig fetchConfig = this.fetchConfig;
        if (fetchConfig == null) {
            return 1;
        }
        return fetchConfig.getMaxCacheSize();
    }

    /**
     * Returns the config's minimum interval, defaulting to 1 when no FetchConfig is set.
     */
    public int getSettingsOrientation() {
        FetchConfig fetchConfig = this.fetchConfig;
        if (fetchConfig == null) {
            return 1;
        }
        return fetchConfig.getMinInterval();
    }

    /**
     * Returns the config's error count, defaulting to 1 when no FetchConfig is set.
     */
    public int getSettingsMute() {
        FetchConfig fetchConfig = this.fetchConfig;
        if (fetchConfig == null) {
            return 1;
        }
        return fetchConfig.getErrorCount();
    }

    public AppDetail getAppDetail() {
        return this.appDetail;
    }

    public FetchConfig getFetchConfig() {
        return this.fetchConfig;
    }

    public VideoInfo getVideoInfo() {
        return this.videoInfo;
    }

    public String getVideoAdTitle() {
        return this.videoAdTitle;
    }

    public MediaInfo getHighlight() {
        return this.highlight;
    }

    public String getSlotName() {
        return this.slotName;
    }

    public int getSlotType() {
        return this.slot;
    }

    public ImageInfo getFirstImage() {
        return this.firstImage;
    }

    public ImageInfo getSecondImage() {
        return this.secondImage;
    }

    public String getAdTitle() {
        return this.adTitle;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getCtaText() {
        return this.ctaText;
    }

    /**
     * Returns the live images list rather than a copy; addImage appends to the same list.
     */
    public List<ImageInfo> getAssets() {
        return this.images;
    }

    public String getDpLink() {
        return this.dpLink;
    }

    public boolean isDislikeEnabled() {
        return getActionType() == 1;
    }

    public int getActionType() {
        return this.actionType;
    }

    /**
     * Builds one JSON object from scalar fields plus nested objects and arrays for images,
     * switches, slot, reports, feedback, settings, extra params, app detail and video info. Each
     * optional part is written only when its source is non-null, so a material with no first image
     * and an empty thumbs list gets no first-image key but an empty thumbs array.
     */
    public JSONObject toJsonObject() {
        // Keys used in more than one place are computed once and reused by name further down.
        String adEnabledKey = de("").intern();
        String extrasKey = de("").intern();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(de("").intern(), getSlotType());
            // With Android's org.json, putting a null value removes the key, so an unset title,
            // brand, link or template simply leaves its key out.
            jSONObject.put(de("").intern(), getAdTitle());
            jSONObject.put(de("").intern(), getSource());
            jSONObject.put(de("").intern(), getPriority());
            jSONObject.put(de("").intern(), getCtaText());
            jSONObject.put(de("").intern(), getUniqueKey());
            jSONObject.put(de("").intern(), getSlotName());
            jSONObject.put(extrasKey, getExtras());
            jSONObject.put(de("").intern(), isSkipFlag());
            jSONObject.put(de("").intern(), getActionType());
            jSONObject.put(de("").intern(), getErrorCode());
            jSONObject.put(adEnabledKey, isAdEnabled());
            jSONObject.put(de("").intern(), getTemplateJson());
            jSONObject.put(de("").intern(), getShowType());
            jSONObject.put(de("").intern(), getAppName());
            jSONObject.put(de("").intern(), getCacheFlag());
            jSONObject.put(de("").intern(), getHideMode());
            jSONObject.put(de("").intern(), getOrientation());
            jSONObject.put(de("").intern(), getSortIndex());
            jSONObject.put(de("").intern(), getImgStyle());
            // Subtitle and image mode travel together in a small nested object.
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put(de("").intern(), getSubtitle());
            jSONObject2.put(de("").intern(), getImageMode());
            jSONObject.put(de("").intern(), jSONObject2);
            ImageInfo firstImage = getFirstImage();
            // The width, height and URL keys are shared by the first image, the second image and
            // every asset entry, so all three use the same shape.
            String widthKey = de("").intern();
            String heightKey = de("").intern();
            String urlKey = de("").intern();
            // An image without a URL is left out entirely rather than written with empty fields.
            if (firstImage != null && !TextUtils.isEmpty(firstImage.getUrl())) {
                JSONObject imageJson = new JSONObject();
                imageJson.put(urlKey, firstImage.getUrl());
                imageJson.put(heightKey, firstImage.getHeight());
                imageJson.put(widthKey, firstImage.getWidth());
                jSONObject.put(de("").intern(), imageJson);
            }
            ImageInfo secondImage = getSecondImage();
            if (secondImage != null && !TextUtils.isEmpty(secondImage.getUrl())) {
                JSONObject imageJson = new JSONObject();
                imageJson.put(urlKey, secondImage.getUrl());
                imageJson.put(heightKey, secondImage.getHeight());
                imageJson.put(widthKey, secondImage.getWidth());
                jSONObject.put(de("").intern(), imageJson);
            }
            JSONObject otherExt = getOtherExt();
            if (otherExt != null) {
                jSONObject.put(de("").intern(), otherExt);
            }
            SwitchConfig switchConfig = getSwitchConfig();
            if (switchConfig != null) {
                JSONObject jSONObject3 = new JSONObject();
                jSONObject3.put(de("").intern(), switchConfig.enableBanner);
                jSONObject3.put(de("").intern(), switchConfig.enableInterstitial);
                jSONObject3.put(de("").intern(), switchConfig.enableReward);
                jSONObject3.put(de("").intern(), switchConfig.enableSplash);
                jSONObject3.put(de("").intern(), switchConfig.enableNative);
                jSONObject3.put(de("").intern(), switchConfig.enableDownload);
                jSONObject.put(de("").intern(), jSONObject3);
            }
            AdSlot adSlot = getAdSlot();
            if (adSlot != null) {
                // The slot serializes itself through AdSlot.toJsonObj, and its result is nested
                // under one key.
                JSONObject jsonObj = adSlot.toJsonObj();
                jSONObject.put(de("").intern(), jsonObj);
            }
            // Every asset is written in list order, and no URL check is made here, unlike the two
            // single images above.
            List<ImageInfo> assets = getAssets();
            if (assets != null) {
                JSONArray jSONArray = new JSONArray();
                for (ImageInfo imageInfo : assets) {
                    JSONObject jSONObject4 = new JSONObject();
                    jSONObject4.put(urlKey, imageInfo.getUrl());
                    jSONObject4.put(heightKey, imageInfo.getHeight());
                    jSONObject4.put(widthKey, imageInfo.getWidth());
                    jSONArray.put(jSONObject4);
                }
                jSONObject.put(de("").intern(), jSONArray);
            }
            List<String> thumbs = getThumbs();
            if (thumbs != null) {
                JSONArray jSONArray2 = new JSONArray();
                for (String str : thumbs) {
                    jSONArray2.put(str);
                }
                jSONObject.put(de("").intern(), jSONArray2);
            }
            List<String> videos = getVideos();
            if (videos != null) {
                JSONArray jSONArray3 = new JSONArray();
                for (String str2 : videos) {
                    jSONArray3.put(str2);
                }
                jSONObject.put(de("").intern(), jSONArray3);
            }
            jSONObject.put(de("").intern(), getDpLink());
            jSONObject.put(de("").intern(), getBrand());
            jSONObject.put(de("").intern(), getLink());
            jSONObject.put(de("").intern(), getPkg());
            jSONObject.put(de("").intern(), getItemType());
            jSONObject.put(adEnabledKey, isAdEnabled());
            jSONObject.put(de("").intern(), getDuration());
            jSONObject.put(de("").intern(), getLandingUrl());
            jSONObject.put(de("").intern(), getMediaType());
            jSONObject.put(de("").intern(), getSlidingFlag());
            jSONObject.put(de("").intern(), getVideoCacheLimit());
            ReportInfo dpLinkReport = getDpLinkReport();
            String adIdKey = de("").intern();
            if (dpLinkReport != null) {
                JSONObject jSONObject5 = new JSONObject();
                jSONObject5.put(adIdKey, dpLinkReport.getAdId());
                jSONObject5.put(extrasKey, dpLinkReport.getSlotType());
                jSONObject5.put(de("").intern(), dpLinkReport.getScene());
                jSONObject5.put(de("").intern(), dpLinkReport.getStyleId());
                jSONObject5.put(de("").intern(), dpLinkReport.getCategory());
                jSONObject5.put(de("").intern(), dpLinkReport.getRequestId());
                jSONObject5.put(de("").intern(), dpLinkReport.getExtraInfo());
                jSONObject.put(de("").intern(), jSONObject5);
            }
            PlacementInfo feedback = getFeedback();
            if (feedback != null) {
                JSONObject jSONObject6 = new JSONObject();
                jSONObject6.put(de("").intern(), feedback.getPlacementId());
                jSONObject6.put(de("").intern(), feedback.getPlacementKey());
                jSONObject6.put(de("").intern(), feedback.getPriority());
                jSONObject.put(de("").intern(), jSONObject6);
            }
            // Filter words for which toFilterWordJson returns null are dropped, so the array can
            // be shorter than the list.
            List<FilterWord> filterWords = getFilterWords();
            if (filterWords != null) {
                JSONArray jSONArray4 = new JSONArray();
                for (FilterWord filterWord : filterWords) {
                    JSONObject filterWordJson = toFilterWordJson(filterWord);
                    if (filterWordJson != null) {
                        jSONArray4.put(filterWordJson);
                    }
                }
                jSONObject.put(de("").intern(), jSONArray4);
            }
            jSONObject.put(de("").intern(), getDisplayCount());
            jSONObject.put(de("").intern(), getTimestamp());
            MediaInfo highlight = getHighlight();
            if (highlight != null) {
                jSONObject.put(de("").intern(), highlight.toJson());
            }
            // Settings are written through their getters, so a material without a FetchConfig
            // still gets every default, for example 300 for the timeout entry and -1 for the ad
            // type.
            JSONObject jSONObject7 = new JSONObject();
            jSONObject7.put(de("").intern(), getSettingsCountdown());
            jSONObject7.put(de("").intern(), getSettingsDuration());
            jSONObject7.put(de("").intern(), getSettingsAdType());
            jSONObject7.put(de("").intern(), getSettingsFlag());
            jSONObject7.put(de("").intern(), getSettingsSkip());
            jSONObject7.put(de("").intern(), getSettingsTimeout());
            jSONObject7.put(de("").intern(), getSettingsMode());
            jSONObject7.put(de("").intern(), getSettingsReward());
            jSONObject7.put(de("").intern(), getSettingsLayout());
            jSONObject7.put(de("").intern(), getSettingsOrientation());
            jSONObject7.put(de("").intern(), getSettingsMute());
            jSONObject.put(de("").intern(), jSONObject7);
            jSONObject.put(de("").intern(), getSlotLayout());
            jSONObject.put(de("").intern(), getPageIndex());
            if (getExtraParams() != null) {
                JSONObject paramsJson = new JSONObject();
                Set<Map.Entry<String, Object>> entries = getExtraParams().entrySet();
                // Entries are copied one by one, so later changes to the map do not reach the JSON
                // already built.
                if (entries != null && !entries.isEmpty()) {
                    for (Map.Entry<String, Object> entry : entries) {
                        paramsJson.put(entry.getKey(), entry.getValue());
                    }
                }
                jSONObject.put(de("").intern(), paramsJson);
            }
            AppDetail appDetail = getAppDetail();
            if (appDetail != null) {
                JSONObject jSONObject8 = new JSONObject();
                jSONObject8.put(de("").intern(), appDetail.getFunctionDesc());
                jSONObject8.put(de("").intern(), appDetail.getPkgName());
                jSONObject8.put(urlKey, appDetail.getAppVersion());
                jSONObject8.put(de("").intern(), appDetail.getDeveloper());
                jSONObject8.put(de("").intern(), appDetail.getPermissionUrl());
                jSONObject8.put(de("").intern(), appDetail.getPrivacyUrl());
                jSONObject8.put(de("").intern(), appDetail.getVersionCode());
                jSONObject.put(de("").intern(), jSONObject8);
            }
            jSONObject.put(de("").intern(), getJsonExtra());
            VideoInfo videoInfo = getVideoInfo();
            if (videoInfo != null) {
                JSONObject jSONObject9 = new JSONObject();
                jSONObject9.put(de("").intern(), videoInfo.getDiscountTag());
                jSONObject9.put(de("").intern(), videoInfo.getXImage());
                jSONObject9.put(de("").intern(), videoInfo.getTitle());
                jSONObject9.put(de("").intern(), videoInfo.getDesc());
                jSONObject9.put(extrasKey, videoInfo.getDurationString());
                jSONObject9.put(adIdKey, videoInfo.getStartTime());
                jSONObject.put(de("").intern(), jSONObject9);
            }
        } catch (Exception e) {
            // on failure the fields serialized so far are returned
        }
        return jSONObject;
    }

    public List<String> getThumbs() {
        return this.thumbs;
    }

    public List<String> getVideos() {
        return this.videos;
    }

    public String getBrand() {
        return this.brand;
    }

    public String getLink() {
        return this.link;
    }

    public String getLandingUrl() {
        return this.landingUrl;
    }

    public String getUniqueKey() {
        return this.uniqueKey;
    }

    public ReportInfo getDpLinkReport() {
        return this.dpLinkReport;
    }

    public PlacementInfo getFeedback() {
        return this.feedback;
    }

    public String getAppPackage() {
        return this.pkg;
    }

    public String getPkg() {
        return this.pkg;
    }

    public int getItemType() {
        return this.itemType;
    }

    public List<FilterWord> getFilterWords() {
        return this.filterWords;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getDisplayCount() {
        return this.displayCount;
    }

    public boolean isSkipFlag() {
        return this.skipFlag;
    }

    public boolean isCloseSplit() {
        return this.closeSplit;
    }

    public boolean isInsertSplit() {
        return this.insertSplit;
    }

    public Map<String, Object> getExtraParams() {
        return this.extraParams;
    }

    public JSONObject getOtherExt() {
        return this.otherExt;
    }

    public String getJsonExtra() {
        return this.jsonExtra;
    }

    public int getSlotLayout() {
        return this.slotLayout;
    }

    public boolean isSlotMode() {
        return getSlotLayout() == 1;
    }

    public boolean isSinglePage() {
        return getPageIndex() == 1;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public String getExtras() {
        return this.extras;
    }

    // Requires every image to be valid; item type 4 needs at least three images.
    public boolean hasAvailableImages() {
        // Trace: an empty list gives false at once. Item type 4 with two images gives false at the
        // size check. Item type 4 with three valid images reaches the loop and returns true. Any
        // other item type with one valid image also returns true.
        if (this.images.isEmpty()) {
            return false;
        }
        if (this.itemType == 4 && this.images.size() < 3) {
            return false;
        }
        // A single invalid image fails the whole set.
        for (ImageInfo imageInfo : this.images) {
            if (!imageInfo.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the config's sample rate, defaulting to -1 when no FetchConfig is set.
     */
    public int getSettingsAdType() {
        FetchConfig fetchConfig = this.fetchConfig;
        if (fetchConfig == null) {
            return -1;
        }
        return fetchConfig.getSampleRate();
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public int getImageMode() {
        return this.imageMode;
    }

    public int getImgStyle() {
        return this.imgStyle;
    }

    public int getHideMode() {
        return this.hideMode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass equality keeps a subclass instance from ever equaling a plain AdMaterial, in
        // either direction.
        if (obj != null && getClass() == obj.getClass()) {
            AdMaterial other = (AdMaterial) obj;
            // Only uniqueKey and pkg are compared, each null-safely. Two materials with the same
            // key and package but different titles or images are equal, and two with both fields
            // null are equal too.
            return java.util.Objects.equals(this.uniqueKey, other.uniqueKey) && java.util.Objects.equals(this.pkg, other.pkg);
        }
        return false;
    }

    public boolean isHideMode() {
        return this.hideMode == 1;
    }

    /**
     * Returns null when no template is stored, which makes toJsonObject leave the template key
     * out.
     */
    public JSONObject getTemplateJson() {
        ExtraData extraData = this.adTemplate;
        if (extraData == null) {
            return null;
        }
        return extraData.toJson();
    }

    public ExtraData getAdTemplate() {
        return this.adTemplate;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: 31 times the key's hash plus the package's hash, with null counting as
        // 0, so equal materials hash alike.
        return java.util.Objects.hashCode(this.uniqueKey) * 31 + java.util.Objects.hashCode(this.pkg);
    }

    public int getShowType() {
        return this.showType;
    }

    public String getAppName() {
        return this.appName;
    }

    public int getVideoCacheLimit() {
        return this.videoCacheLimit;
    }

    public int getSlidingFlag() {
        return this.slidingFlag;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public int getCacheFlag() {
        return this.cacheFlag;
    }

    public SwitchConfig getSwitchConfig() {
        return this.switchConfig;
    }

    public AdSlot getAdSlot() {
        return this.adSlot;
    }

    public boolean isSettingsFlagEnabled() {
        return getSettingsFlag() == 1;
    }

    /**
     * Returns the config's auto-play value, defaulting to 0 when no FetchConfig is set, so
     * isSettingsFlagEnabled is then false.
     */
    public int getSettingsFlag() {
        FetchConfig fetchConfig = this.fetchConfig;
        if (fetchConfig == null) {
            return 0;
        }
        return fetchConfig.getAutoPlay();
    }

    public boolean isSettingsSkipEnabled() {
        return getSettingsSkip() == 1;
    }

    /**
     * Returns the config's timeout value, defaulting to 0 when no FetchConfig is set, so
     * isSettingsSkipEnabled is then false.
     */
    public int getSettingsSkip() {
        FetchConfig fetchConfig = this.fetchConfig;
        if (fetchConfig == null) {
            return 0;
        }
        return fetchConfig.getTimeoutMs();
    }

    /**
     * Returns the config's priority level, falling back to 300 when no FetchConfig is set.
     */
    public int getSettingsTimeout() {
        FetchConfig fetchConfig = this.fetchConfig;
        if (fetchConfig == null) {
            return 300;
        }
        return fetchConfig.getPriorityLevel();
    }

    public int getDuration() {
        return this.duration;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public String getAdId() {
        return this.adId;
    }

    public int getSortIndex() {
        return this.sortIndex;
    }

    public int getSource() {
        return this.source;
    }

    public void setImageMode(int i) {
        this.imageMode = i;
    }

    public void setImgStyle(int i) {
        this.imgStyle = i;
    }

    public void setHideMode(int i) {
        this.hideMode = i;
    }

    public void setShowType(int i) {
        this.showType = i;
    }

    public void setVideoCacheLimit(int i) {
        this.videoCacheLimit = i;
    }

    public void setMediaType(int i) {
        this.mediaType = i;
    }

    public void setCacheFlag(int i) {
        this.cacheFlag = i;
    }

    public void setDuration(int i) {
        this.duration = i;
    }

    public void setErrorCode(int i) {
        this.errorCode = i;
    }

    public void setOrientation(int i) {
        this.orientation = i;
    }

    public void setSortIndex(int i) {
        this.sortIndex = i;
    }

    public void setSlotType(int i) {
        this.slot = i;
    }

    public void setPriority(int i) {
        this.priority = i;
    }

    public void setItemType(int i) {
        this.itemType = i;
    }

    public void setDisplayCount(int i) {
        this.displayCount = i;
    }

    public void setSlotLayout(int i) {
        this.slotLayout = i;
    }

    public void setPageIndex(int i) {
        this.pageIndex = i;
    }

    public void setActionType(int i) {
        this.actionType = i;
    }

    public void setSource(int i) {
        this.source = i;
    }

    public void setAppName(String str) {
        this.appName = str;
    }

    public void setAdId(String str) {
        this.adId = str;
    }

    public void setVideoAdTitle(String str) {
        this.videoAdTitle = str;
    }

    public void setSlotName(String str) {
        this.slotName = str;
    }

    public void setAdTitle(String str) {
        this.adTitle = str;
    }

    public void setSlidingFlag(int i) {
        this.slidingFlag = i;
    }

    public void setDpLink(String str) {
        this.dpLink = str;
    }

    public void setBrand(String str) {
        this.brand = str;
    }

    public void setLink(String str) {
        this.link = str;
    }

    public void setLandingUrl(String str) {
        this.landingUrl = str;
    }

    /**
     * Changes equality and hash code; see the note on the uniqueKey field before calling this on a
     * material stored in a hash collection.
     */
    public void setUniqueKey(String str) {
        this.uniqueKey = str;
    }

    /**
     * Changes equality and hash code, just as setUniqueKey does.
     */
    public void setPkg(String str) {
        this.pkg = str;
    }

    public void setJsonExtra(String str) {
        this.jsonExtra = str;
    }

    public void setExtras(String str) {
        this.extras = str;
    }

    public static boolean isEnabled(AdMaterial material) {
        return material != null && material.isAdEnabled();
    }

    /**
     * Show type must be exactly 0 as well as enabled; the mirror check for show type 1 is
     * isEnabledShowOne.
     */
    public static boolean isEnabledShowZero(AdMaterial material) {
        return material != null && material.isAdEnabled() && material.getShowType() == 0;
    }

    /**
     * Any failure, including a null material or a null otherExt, is logged and reported as false.
     * An absent key reads as 0 through optInt and also gives false.
     */
    public static boolean isExtFlagSet(AdMaterial material) {
        try {
            return material.getOtherExt().optInt(de("").intern()) == 1;
        } catch (Exception e) {
            String message = de("").intern() + e;
            Log.e(de("").intern(), message);
            return false;
        }
    }

    public static boolean isDisplayTypeOne(AdMaterial material) {
        if (material != null) {
            // Reads the field directly rather than through getHighlight; a null material or a null
            // media part falls through to false.
            MediaInfo highlight = material.highlight;
            if (highlight != null && highlight.getMediaType() == 1) {
                return true;
            }
        }
        return false;
    }

    public void setSubtitle(String str) {
        this.subtitle = str;
    }

    public void addImage(ImageInfo imageInfo) {
        this.images.add(imageInfo);
    }

    public void setInsertSplit(boolean z) {
        this.insertSplit = z;
    }

    public void setCtaText(String str) {
        this.ctaText = str;
    }

    public static boolean isEnabledShowOne(AdMaterial material) {
        return material != null && material.isAdEnabled() && material.getShowType() == 1;
    }

    /**
     * Returns null when the material or its media part is missing, with the resulting exception
     * logged; it also returns null when the media URL itself is null.
     */
    public static String getDisplayTemplate(AdMaterial material) {
        try {
            return material.getHighlight().getMediaUrl();
        } catch (Exception e) {
            String message = de("").intern() + e;
            Log.e(de("").intern(), message);
            return null;
        }
    }

    /**
     * A null argument keeps any earlier template instead of clearing it.
     */
    public void setAdTemplate(JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        this.adTemplate = ExtraData.fromJson(jSONObject);
    }

    public void setSecondImage(ImageInfo imageInfo) {
        this.secondImage = imageInfo;
    }

    public void setCloseSplit(boolean z) {
        this.closeSplit = z;
    }

    public void setSwitchConfig(SwitchConfig switchConfig) {
        this.switchConfig = switchConfig;
    }

    public void setSkipFlag(boolean z) {
        this.skipFlag = z;
    }

    /**
     * Turns the material into slot type 4 and fills uniqueKey, slotName and a fresh deep-link
     * report from the given object. optString yields an empty string for any missing key, and a
     * null argument changes nothing.
     */
    public void setQrLink(JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        this.slot = 4;
        this.uniqueKey = jSONObject.optString(de("").intern());
        this.slotName = jSONObject.optString(de("").intern());
        // The earlier report is replaced, not merged, so only the three fields set below are
        // filled on the new one.
        this.dpLinkReport = new ReportInfo();
        this.dpLinkReport.setDeepLink(jSONObject.optString(de("").intern()));
        this.dpLinkReport.setUrl(jSONObject.optString(de("").intern()));
        this.dpLinkReport.setTitle(jSONObject.optString(de("").intern()));
    }

    public void setAdSlot(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setOtherExt(JSONObject jSONObject) {
        this.otherExt = jSONObject;
    }

    // Serializes a filter word and its valid second-level options; null when invalid or on error.
    private JSONObject toFilterWordJson(FilterWord filterWord) {
        if (filterWord == null) {
            return null;
        }
        try {
            if (filterWord.isValid()) {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put(de("").intern(), filterWord.getId());
                jSONObject.put(de("").intern(), filterWord.getName());
                jSONObject.put(de("").intern(), filterWord.getIsSelected());
                if (filterWord.hasSecondOptions()) {
                    JSONArray jSONArray = new JSONArray();
                    for (FilterWord option : filterWord.getOptions()) {
                        jSONArray.put(toFilterWordJson(option));
                    }
                    // The options key is added only when at least one entry went into the array.
                    if (jSONArray.length() > 0) {
                        jSONObject.put(de("").intern(), jSONArray);
                    }
                }
                return jSONObject;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    public void setAdEnabled(boolean z) {
        this.adEnabled = z;
    }

    /**
     * The field is stored before the preload call, so WebResourceCache.preload sees the new detail
     * on this material. Every call, even with null, also runs the web view manager's init.
     */
    public void setAppDetail(AppDetail appDetail) {
        this.appDetail = appDetail;
        WebViewManager.getInstance().init();
        WebResourceCache.preload(this);
    }

    public void setFetchConfig(FetchConfig fetchConfig) {
        this.fetchConfig = fetchConfig;
    }

    public static boolean isItemTypeFiveOrFifteen(AdMaterial material) {
        if (material == null) {
            return false;
        }
        // True only for item types 5 and 15; a null material gives false.
        return material.getItemType() == 5 || material.getItemType() == 15;
    }

    public void setPersonalizedOff(boolean personalizedOff) {
        this.personalizedOff = personalizedOff;
    }

    public boolean isPersonalizedOffFlag() {
        return personalizedOff;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setHighlight(MediaInfo mediaInfo) {
        this.highlight = mediaInfo;
    }

    public void setFirstImage(ImageInfo imageInfo) {
        this.firstImage = imageInfo;
    }

    public void setDpLinkReport(ReportInfo reportInfo) {
        this.dpLinkReport = reportInfo;
    }

    public void setFeedback(PlacementInfo placementInfo) {
        this.feedback = placementInfo;
    }

    public void addFilterWord(FilterWord filterWord) {
        this.filterWords.add(filterWord);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setExtraParams(Map<String, Object> map) {
        this.extraParams = map;
    }

    /**
     * Chooses between two answers supplied by the caller. It returns whenHighlighted when the
     * material has a media part of media type 1, and fallback otherwise, including for a null
     * material. Each branch logs its own message under one tag: selectByConfig(m, false, true)
     * returns true only for such a material.
     */
    public static boolean selectByConfig(AdMaterial material, boolean fallback, boolean whenHighlighted) {
        String tag = de("").intern();
        if (material != null) {
            MediaInfo highlight = material.highlight;
            if (highlight != null && highlight.getMediaType() == 1) {
                Logger.log(tag, de("").intern());
                return whenHighlighted;
            }
        }
        Logger.log(tag, de("").intern());
        return fallback;
    }

    private int renderType;

    /** How the ad is rendered (1: by a template; the video controller then leaves the video's size alone). */
    public int getRenderType() {
        return renderType;
    }

    private int closeType;

    /** The ad's close style (0: the video is sized to the player's own video size). */
    public int getCloseType() {
        return closeType;
    }

    /** A download ad: its click downloads the advertised app (interaction type 4). */
    public boolean isDownloadAd() {
        return getActionType() == 4;
    }

    /** A download asks the user first when the ad names the app to download. */
    public boolean isConfirmRequired() {
        return getAppDetail() != null;
    }

    /** Seconds after the click before the download dialog may show; the ad carries none, so at once. */
    public int getDelaySeconds() {
        return 0;
    }

    // Decodes an obfuscated string literal.
    private static String de(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            char c = charArray[i];
            // Each character is mapped by its position modulo 4: positions 0 to 2 are XORed with
            // their own constant and position 3 is bit-inverted. The cast to char keeps only the
            // low 16 bits of each constant, and output length equals input length.
            switch (i % 4) {
                case 0:
                    sb.append((char) (c ^ 0x3cc5d));
                    break;
                case 1:
                    sb.append((char) (c ^ 0x58496646));
                    break;
                case 2:
                    sb.append((char) (c ^ 0x1157efdf));
                    break;
                default:
                    sb.append((char) ~c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Holder for the advertised app's description, package, version, developer and policy links;
     * toJsonObject copies its fields into one nested object.
     */
    public static class AppDetail {
        private String functionDesc;
        private String pkgName;
        private String appVersion;
        private String developer;
        private String permissionUrl;
        private String privacyUrl;
        private String versionCode;

        public String getPrivacyUrl() {
            return this.privacyUrl;
        }

        public String getFunctionDesc() {
            return this.functionDesc;
        }

        public String getPkgName() {
            return this.pkgName;
        }

        public String getAppVersion() {
            return this.appVersion;
        }

        public String getDeveloper() {
            return this.developer;
        }

        public String getPermissionUrl() {
            return this.permissionUrl;
        }

        public String getVersionCode() {
            return this.versionCode;
        }

        // the landing record's fields (web cache): keyed by the app's package
        public String getTitle() {
            return this.pkgName;
        }

        public String getDetailId() {
            return this.pkgName;
        }

        public String getPackageName() {
            return this.pkgName;
        }

        /**
         * getUrl gives the permission URL, getAppId the version code and getExtra the app version,
         * so the matching setters change these readings as well.
         */
        public String getUrl() {
            return this.permissionUrl;
        }

        public String getAppId() {
            return this.versionCode;
        }

        public String getExtra() {
            return this.appVersion;
        }

        public void setPrivacyUrl(String str) {
            this.privacyUrl = str;
        }

        public void setFunctionDesc(String str) {
            this.functionDesc = str;
        }

        public void setPkgName(String str) {
            this.pkgName = str;
        }

        public void setAppVersion(String str) {
            this.appVersion = str;
        }

        public void setDeveloper(String str) {
            this.developer = str;
        }

        public void setPermissionUrl(String str) {
            this.permissionUrl = str;
        }

        public void setVersionCode(String str) {
            this.versionCode = str;
        }

        // Decodes an obfuscated string literal.
        private static String de(String str) {
            StringBuilder sb = new StringBuilder();
            char[] charArray = str.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                char c = charArray[i];
                // Same position-based mapping as the outer de, with its own three constants.
                switch (i % 4) {
                    case 0:
                        sb.append((char) (c ^ 0x49cbb));
                        break;
                    case 1:
                        sb.append((char) (c ^ 0x59c30cde));
                        break;
                    case 2:
                        sb.append((char) (c ^ 0x46643bc5));
                        break;
                    default:
                        sb.append((char) ~c);
                        break;
                }
            }
            return sb.toString();
        }
    }
}
