/*
 * Downloads remote settings at most every six hours and stores them through AppConfigStore. The
 * due time comes from the last sync time held in the store. doWork repeats that six-hour check
 * itself, then builds a JSON body from device data and the current time and posts it to the
 * settings URI. The observer is told whether the answer differs from the stored settings, and a
 * non-null answer is applied.
 */
package app.device;

import android.content.Context;

import com.bytedance.embedapplog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsSyncTask extends com.bytedance.embedapplog.EngineJob {

    private final IdManager appConfig;
    private final AppConfigStore settingsStore;

    public SettingsSyncTask(Context context, IdManager store, AppConfigStore prefsRepo) {
        super(context);
        appConfig = store;
        settingsStore = prefsRepo;
    }

    @Override
    public long nextDueTime() {
        long lastSyncedTime = settingsStore.getSettingsSyncTime();

        // Six hours is 21600000 ms, so with a last sync at 1000000 the job is next due at
        // 22600000.
        return lastSyncedTime + 6 * 60 * 60 * 1000;
    }

    @Override
    public long[] retryIntervals() {
        return RegisterJob.longIntervals;
    }

    @Override
    public boolean doWork() throws JSONException {
        boolean isUpdated = false;
        JSONObject configParams = appConfig.getDataIfValid();
        // Returns false without any request until ids are synced and device data is valid.
        if (appConfig.getIdSyncStatus() != 0 && configParams != null) {
            // Sync at most once every six hours
            if (settingsStore.getSettingsSyncTime() + 6 * 60 * 60 * 1000 <= System.currentTimeMillis()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(decodeSettingsKey("").intern(),
                        decodeSettingsKey("").intern());
                jsonObject.put(decodeSettingsKey("").intern(), configParams);
                long cur = System.currentTimeMillis();
                jsonObject.put(decodeSettingsKey("").intern(), cur);

                String fullUrl = UrlBuilder.buildRequestUrl(context, appConfig.getDataIfValid(), NetConfig.getUriConfig().getSettingUri(),
                        true, AppLog.getIAppParam());
                fullUrl = NetConfig.filterQueryParams(fullUrl, NetConfig.queryKeys);
                JSONObject settings = NetConfig.postForData(fullUrl, jsonObject);
                JSONObject oldSettings = settingsStore.getRemoteSettings();
                // The change flag compares the new settings with the stored ones before
                // applyRemoteSettings overwrites them; the observer is called even when settings
                // is null.
                AppLog.getDataObserver().onRemoteConfigGet(!AppUtils.jsonEquals(settings, oldSettings), settings);

                if (settings != null) {
                    settingsStore.applyRemoteSettings(settings);
                    // isUpdated is true only when a response was applied.
                    isUpdated = true;
                }
            }
        }

        return isUpdated;
    }

    private static String decodeSettingsKey(String string) {
        StringBuilder buf = new StringBuilder();
        char[] charArray = string.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0 : buf.append((char) (charArray[i] ^ 0x3313b));
                    break;
                case 1 : buf.append((char) (charArray[i] ^ 0x58116237));
                    break;
                case 2 : buf.append((char) (charArray[i] ^ 0xec247f5c));
                    break;
                default : buf.append((char) (~charArray[i]));
                    break;
            }
        }
        return buf.toString();
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }

    @Override
    public String getName() {
        return decodeSettingsKey("").intern();
    }
}
