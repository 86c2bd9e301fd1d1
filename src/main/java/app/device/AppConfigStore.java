/*
 * Holds app configuration from two sources: the InitConfig given at construction, whose values
 * most getters return as they are, and three SharedPreferences files opened in the constructor.
 * generalPrefs keeps intervals, flags and a sync timestamp written by applyRemoteSettings,
 * stringPrefs keeps JSON and string values, and statePrefs keeps a string and int pair written by
 * saveStateValue. getSettingsJson parses a JSON string from stringPrefs on first use and caches
 * the result, and saveHeader drops that cache so the next call parses again. Every preference key
 * and file name comes from decryptString at the moment of the call.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bytedance.embedapplog.InitConfig;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigStore {
    private final Context appContext;
    /**
     * Parsed result of getSettingsJson, where null means not parsed yet. It is volatile so a
     * thread reading it outside the lock sees a fully built object.
     */
    private volatile JSONObject parsedCache;
    /**
     * The last JSON given to applyRemoteSettings, held in memory only, so it is null until that
     * method first runs in this process.
     */
    private volatile JSONObject remoteSettings;
    /**
     * Three preference files opened with mode 0 (Context.MODE_PRIVATE), each named by a
     * decryptString result.
     */
    private final SharedPreferences generalPrefs;
    private final SharedPreferences statePrefs;
    private final SharedPreferences stringPrefs;
    private final InitConfig initConfig;

    public AppConfigStore(Context context, InitConfig initConfig) {
        this.appContext = context;
        this.initConfig = initConfig;
        this.generalPrefs = this.appContext.getSharedPreferences(decryptString("").intern(), 0);
        this.stringPrefs = this.appContext.getSharedPreferences(decryptString("").intern(), 0);
        this.statePrefs = this.appContext.getSharedPreferences(decryptString("").intern(), 0);
    }

    public boolean hasPicker() {
        // True whenever InitConfig carries a picker object, whatever that object holds.
        return this.initConfig.getPicker() != null;
    }

    public String getStateString() {
        // Returns "" rather than null when nothing has been stored.
        return this.statePrefs.getString(decryptString("").intern(), "");
    }

    public JSONObject getJsonObject(String str) {
        // Returns null when the key is absent or its value is not a JSON object. It never fails on
        // bad stored data, because getSettingsJson falls back to an empty object.
        return getSettingsJson().optJSONObject(str);
    }

    public void saveHeader(JSONObject jSONObject) {
        Logger.debug(decryptString("").intern() + jSONObject.toString(), null);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        this.stringPrefs.edit().putString(decryptString("").intern(), jSONObject.toString()).apply();
        // Clearing the cache makes the next getSettingsJson call reparse from preferences, so
        // readers do not keep an object parsed before this write.
        this.parsedCache = null;
    }

    public int getStateInt() {
        return this.statePrefs.getInt(decryptString("").intern(), 0);
    }

    public void setSettingString(String str) {
        this.generalPrefs.edit().putString(decryptString("").intern(), str).apply();
    }

    public SharedPreferences getSettingsPrefs() {
        return this.generalPrefs;
    }

    public void setStoredString(String str) {
        this.stringPrefs.edit().putString(decryptString("").intern(), str).apply();
    }

    public boolean isPlayEnabled() {
        return this.initConfig.isPlayEnable();
    }

    public JSONObject getRemoteSettings() {
        return this.remoteSettings;
    }

    public long getSettingsSyncTime() {
        // Returns 0L until a value has been stored under this key.
        return this.generalPrefs.getLong(decryptString("").intern(), 0L);
    }

    public int getStoredInt() {
        return this.generalPrefs.getInt(decryptString("").intern(), 0);
    }

    public String getAid() {
        return this.initConfig.getAid();
    }

    public String getChannel() {
        return this.initConfig.getChannel();
    }

    public String getGoogleAid() {
        return this.initConfig.getGoogleAid();
    }

    public String getLanguage() {
        return this.initConfig.getLanguage();
    }

    public String getRegion() {
        return this.initConfig.getRegion();
    }

    public String getStoredString() {
        // Returns null when absent. getStoredStringOrEmpty below returns "" instead.
        return this.stringPrefs.getString(decryptString("").intern(), null);
    }

    public String getStoredStringOrEmpty() {
        return this.stringPrefs.getString(decryptString("").intern(), "");
    }

    public String getSavedString() {
        return this.stringPrefs.getString(decryptString("").intern(), null);
    }

    public boolean isMainProcess() {
        // A process value of 0 means not yet worked out. It is computed once from the current
        // process name and stored back into InitConfig, so later calls skip the name lookup.
        // setProcess gets false when the name contains the decoded marker and true otherwise.
        if (this.initConfig.getProcess() == 0) {
            this.initConfig.setProcess(AppUtils.getProcessName(this.appContext).contains(decryptString("").intern()) ? false : true);
        }
        return this.initConfig.getProcess() == 1;
    }

    public long getAbConfigIntervalMs() {
        return this.generalPrefs.getLong(decryptString("").intern(), 0L);
    }

    public String getAbVersionString() {
        // A non-empty AB version from InitConfig wins over the stored one, and an empty string
        // counts as unset.
        if (!TextUtils.isEmpty(this.initConfig.getAbVersion())) {
            return this.initConfig.getAbVersion();
        }
        return this.stringPrefs.getString(decryptString("").intern(), null);
    }

    public JSONObject getSettingsJson() {
        // Double-checked lazy load: the volatile field is read without a lock, and the parse
        // happens under the lock only when nothing is cached.
        JSONObject jSONObject = this.parsedCache;
        if (jSONObject == null) {
            synchronized (this) {
                // Reset inside the lock, so a thread that waited for the lock parses again rather
                // than reusing another thread's result.
                jSONObject = null;
                try {
                    // Stored JSON is parsed only while the saved-config flag in generalPrefs is
                    // true. Otherwise the result is an empty object.
                    if (hasSavedConfig()) {
                        jSONObject = new JSONObject(this.stringPrefs.getString(decryptString("").intern(), ""));
                    }
                } catch (JSONException e) {
                }
                if (jSONObject == null) {
                    // An empty object, never null, is cached, so callers such as getJsonObject can
                    // call methods on the result directly.
                    jSONObject = new JSONObject();
                }
                this.parsedCache = jSONObject;
            }
        }
        return jSONObject;
    }

    public boolean hasSavedConfig() {
        return this.generalPrefs.getBoolean(decryptString("").intern(), false);
    }

    public boolean isSettingEnabled() {
        return this.generalPrefs.getBoolean(decryptString("").intern(), false);
    }

    public String getReleaseBuild() {
        return this.initConfig.getReleaseBuild();
    }

    public long getSessionIntervalMs() {
        // Defaults to 30000 ms (30 s) when applyRemoteSettings has removed or never set the key.
        return this.generalPrefs.getLong(decryptString("").intern(), 30000L);
    }

    @Nullable
    public String getSettingString() {
        return this.generalPrefs.getString(decryptString("").intern(), null);
    }

    public long getPauseIntervalMs() {
        return this.generalPrefs.getLong(decryptString("").intern(), 30000L);
    }

    public String getAppName() {
        return this.initConfig.getAppName();
    }

    public int getVersionCode() {
        return this.initConfig.getVersionCode();
    }

    public int getUpdateVersionCode() {
        return this.initConfig.getUpdateVersionCode();
    }

    public int getManifestVersionCode() {
        return this.initConfig.getManifestVersionCode();
    }

    public String getVersion() {
        return this.initConfig.getVersion();
    }

    public String getTweakedChannel() {
        return this.initConfig.getTweakedChannel();
    }

    public String getAbClient() {
        return this.initConfig.getAbClient();
    }

    public String getAbGroup() {
        return this.initConfig.getAbGroup();
    }

    public String getAbFeature() {
        return this.initConfig.getAbFeature();
    }

    public String getVersionMinor() {
        return this.initConfig.getVersionMinor();
    }

    public String getAppImei() {
        // A null IMEI from InitConfig becomes "" so callers need no null check.
        return this.initConfig.getAppImei() == null ? "" : this.initConfig.getAppImei();
    }

    public boolean isImeiEnable() {
        return this.initConfig.isImeiEnable();
    }

    public InitConfig getInitConfig() {
        return this.initConfig;
    }

    public CharSequence getCloudPackage() {
        return this.initConfig.getZiJieCloudPkg();
    }

    public String getAliyunUdid() {
        return this.initConfig.getAliyunUdid();
    }

    public void setSessionString(String str) {
        this.stringPrefs.edit().putString(decryptString("").intern(), str).apply();
    }

    public void saveStateValue(String str, int i) {
        // Both values go through one editor and one apply(), so they are stored together.
        this.statePrefs.edit().putString(decryptString("").intern(), str).putInt(decryptString("").intern(), i).apply();
    }

    public void applyRemoteSettings(JSONObject jSONObject) {
        // The JSON is turned into a string only when debug logging is on, which avoids the
        // serialisation cost otherwise.
        if (Logger.debugEnabled) {
            Logger.debug(decryptString("").intern() + jSONObject.toString(), null);
        }
        this.remoteSettings = jSONObject;
        // The time is captured before any edits and stored as the last entry, marking when these
        // settings were applied.
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences.Editor edit = this.generalPrefs.edit();
        String intern = decryptString("").intern();
        int optInt = jSONObject.optInt(intern, 0);
        // Accepts 1 to 604800 seconds (seven days) and stores milliseconds, so 60 becomes 60000L.
        // Zero, negative, missing or larger values remove the key, so the getter's default
        // applies. Multiplying by 1000L does the arithmetic in long, so the product cannot
        // overflow int.
        if (optInt > 0 && optInt <= 604800) {
            edit.putLong(intern, optInt * 1000L);
        } else {
            edit.remove(intern);
        }
        String intern2 = decryptString("").intern();
        int optInt2 = jSONObject.optInt(intern2, 0);
        if (optInt2 > 0 && optInt2 <= 604800) {
            edit.putLong(intern2, optInt2 * 1000L);
        } else {
            edit.remove(intern2);
        }
        String intern3 = decryptString("").intern();
        int optInt3 = jSONObject.optInt(intern3, 0);
        // Same range check, but the value is kept as an int with no conversion to milliseconds.
        if (optInt3 > 0 && optInt3 <= 604800) {
            edit.putInt(intern3, optInt3);
        } else {
            edit.remove(intern3);
        }
        String intern4 = decryptString("").intern();
        int optInt4 = jSONObject.optInt(intern4, 0);
        // The lower bound is exclusive at 20, so 20 or less removes the key while 21 is stored as
        // 21000L.
        if (optInt4 > 20 && optInt4 <= 604800) {
            edit.putLong(intern4, optInt4 * 1000L);
        } else {
            edit.remove(intern4);
        }
        String intern5 = decryptString("").intern();
        // Defaults to true when the key is missing, so an absent entry still sets the flag and
        // turns Logger.traceEnabled on. Only an explicit false removes it.
        boolean optBoolean = jSONObject.optBoolean(intern5, true);
        if (optBoolean) {
            edit.putBoolean(intern5, true);
        } else {
            edit.remove(intern5);
        }
        Logger.traceEnabled = optBoolean;
        String intern6 = decryptString("").intern();
        // Defaults to false, so only an explicit true is stored.
        if (jSONObject.optBoolean(intern6, false)) {
            edit.putBoolean(intern6, true);
        } else {
            edit.remove(intern6);
        }
        String intern7 = decryptString("").intern();
        int optInt5 = jSONObject.optInt(intern7, 0);
        // Values 1 to 100 are stored and turn sampling on, for example 50. A value of 0, 101 or a
        // missing key removes the entry and turns sampling off.
        if (optInt5 > 0 && optInt5 <= 100) {
            edit.putInt(intern7, optInt5);
            SamplingController.setSamplingEnabled(true);
        } else {
            edit.remove(intern7);
            SamplingController.setSamplingEnabled(false);
        }
        edit.putLong(decryptString("").intern(), currentTimeMillis);
        // One apply() for all edits, so the interval, flag, sampling and timestamp changes are
        // stored together.
        edit.apply();
    }

    public void setPollIntervalMs(long j) {
    }

    public void handleIdSets(HashSet<String> hashSet, HashSet<String> hashSet2) {
    }

    public boolean shouldSendEvents(ArrayList<BaseEvent> arrayList) {
        return true;
    }

    public void setStoredText(String str) {
        this.stringPrefs.edit().putString(decryptString("").intern(), str).apply();
    }

    public void saveParsedJson(JSONObject jSONObject) {
        // A null object is stored as "" rather than removing the key.
        this.stringPrefs.edit().putString(decryptString("").intern(), jSONObject != null ? jSONObject.toString() : "").apply();
    }

    /**
     * Maps each char by its index mod 4: positions 0 to 2 are XORed with three fixed constants and
     * position 3 is bit-inverted. The char cast keeps only the low 16 bits of each result, and the
     * output has the same length as the input.
     */
    private static String decryptString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x34c65));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x581e1979));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x1dccbb4f));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }

    public long getDefaultTimeoutMs() {
        // A fixed 10000 ms (10 s), not read from preferences.
        return 10000L;
    }

    public String getExtraTag() {
        return null;
    }
}
