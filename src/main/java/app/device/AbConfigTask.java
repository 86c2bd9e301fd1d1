/*
 * Fetches the remote A/B configuration for this device and stores it. The job runner asks
 * nextDueTime when to run next. doWork builds a JSON body from the IdManager's device data and the
 * current time, and posts it to the A/B config URI. It then tells the data observer whether the
 * answer differs from the current config and hands it to the IdManager. The time of the last good
 * fetch lives only in this object, so it starts at zero and nextDueTime first returns just the
 * interval.
 */
package app.device;

import android.app.Application;

import com.bytedance.embedapplog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AbConfigTask extends com.bytedance.embedapplog.EngineJob {

    private final IdManager appConfig;
    private final AppConfigStore userConfig;
    /**
     * Wall-clock millis of the last fetch that returned a config; stays zero until one succeeds.
     */
    private long lastFetchTime;

    public AbConfigTask(Application application, IdManager store, AppConfigStore prefsRepo) {
        super(application);
        appConfig = store;
        userConfig = prefsRepo;
    }

    @Override
    public long nextDueTime() {
        long intervalMs = userConfig.getAbConfigIntervalMs();
        // Clamps the stored interval to at least ten minutes: a stored 60000 (one minute) becomes
        // 600000, so the job is next due at lastFetchTime + 600000.
        if (intervalMs <  10 * 60 * 1000) {
            intervalMs = 10 * 60 * 1000;
        }

        return lastFetchTime + intervalMs;
    }

    @Override
    public long[] retryIntervals() {
        return RegisterJob.longIntervals;
    }

    @Override
    public boolean doWork() throws JSONException {
        boolean isUpdated = false;
        JSONObject params = appConfig.getDataIfValid();
        // No request is made until the ids are synced (status not 0) and valid device data exists;
        // the method then returns false.
        if (appConfig.getIdSyncStatus() != 0 && params != null) {

            final long cur = System.currentTimeMillis();
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(decodeAbKey("").intern(), appConfig.getDataIfValid());
            jsonObject.put(decodeAbKey("").intern(),
                    decodeAbKey("").intern());
            jsonObject.put(decodeAbKey("").intern(), cur);

            String fullUrl = UrlBuilder.buildRequestUrl(this.context, appConfig.getDataIfValid(), NetConfig.getUriConfig().getABConfigUri(),
                    true, AppLog.getIAppParam());
            fullUrl = NetConfig.filterQueryParams(fullUrl, NetConfig.queryKeys);

            JSONObject abConfig = NetConfig.postForPayload(fullUrl, jsonObject);

            if (abConfig != null) {
                JSONObject old = AppLog.getAbConfig();
                // The observer gets true when the new config differs from the one AppLog holds
                // now; the comparison runs before updateRemoteConfig replaces it.
                AppLog.getDataObserver().onRemoteAbConfigGet(!AppUtils.jsonEquals(old, abConfig), abConfig);

                if (Logger.debugEnabled) {
                    Logger.debug(decodeAbKey("").intern()
                            + abConfig, null);
                }
                appConfig.updateRemoteConfig(abConfig);
                isUpdated = true;
                // lastFetchTime moves forward only on success, so a null response leaves the next
                // due time where it was.
                lastFetchTime = cur;
            }
        }
        return isUpdated;
    }

    /**
     * Maps each char by its position mod 4: the first three positions are XORed with fixed
     * constants and cut to 16 bits by the char cast, and every fourth is bitwise inverted. The key
     * strings of this class pass through it.
     */
    private static String decodeAbKey(String string) {
        StringBuilder buf = new StringBuilder();
        char[] charArray = string.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0 : buf.append((char) (charArray[i] ^ 0x4b0c1));
                    break;
                case 1 : buf.append((char) (charArray[i] ^ 0x59c556d3));
                    break;
                case 2 : buf.append((char) (charArray[i] ^ 0x6d5d3ca3));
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
        return decodeAbKey("").intern();
    }
}
