/*
 * Builds and keeps a JSON snapshot of device, app and server-assigned identifiers, which the rest
 * of the SDK reads through the getters here. refreshIds runs a fixed chain of loaders over a copy
 * of the snapshot, decides whether the result is valid, and swaps the copy in. saveRemoteIds and
 * the setters change single keys through putIfChanged, which also builds a new object, and mirror
 * real changes into SharedPreferences or AppConfigStore. getDataIfValid and getEncryptedDataObject
 * return null until some refreshIds call has ended valid, while getDeviceId and getLocalAbVersion
 * call refreshIds themselves when their value is missing.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.embedapplog.AppLog;
import com.bytedance.embedapplog.ab;
import com.bytedance.embedapplog.ad;
import com.bytedance.embedapplog.af;
import com.bytedance.embedapplog.ah;
import com.bytedance.embedapplog.al;
import com.bytedance.embedapplog.am;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IdManager {

    /**
     * Written only by refreshIds; true when every loader ended enabled or secure and each required
     * key holds a non-empty string.
     */
    private boolean valid;

    /**
     * The keys refreshIds checks in the merged data; if any one is empty or absent, the snapshot
     * is marked invalid even when all loaders succeeded.
     */
    private static final String[] requiredKey = new String[]{
            decode("").intern(),
            decode("").intern(),
            decode("").intern()};
    private final Context mContext;
    private final AppConfigStore mConfig;
    /**
     * Filled once, lazily, by the first refreshIds call and guarded by its own monitor; list order
     * is run order, so each loader receives data that already holds the writes of the loaders
     * before it.
     */
    private final ArrayList<IdLoader> loaders = new ArrayList<>(32);
    private final SharedPreferences mSp;
    /**
     * Never mutated in place by putIfChanged or refreshIds: both build a new JSONObject and assign
     * it, so a reader holding an earlier reference keeps seeing the older contents.
     */
    @NonNull
    private JSONObject mData;
    /**
     * Counts refresh passes in which every attempted loader failed with a SecurityException; once
     * above 10, such loaders are marked enabled so later passes skip them.
     */
    private int mRetryCount = 0;

    public IdManager(final Context context, final AppConfigStore config) {
        mContext = context;
        mConfig = config;
        mSp = config.getSettingsPrefs();
        mData = new JSONObject();
        OaidManager.release(context);

    }

    @NonNull
    private JSONObject getData() {
        return mData;
    }

    /**
     * Joins the set's items with the separator string between them, none before the first or after
     * the last; an empty set gives "", and the item order follows the set's own iteration order.
     */
    private String beautifySet(Set<String> set) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(decode("").intern());
            }
        }
        return sb.toString();
    }

    public static void putIfNotEmpty(JSONObject json, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            json.put(key, value);
        }
    }

    /**
     * Allows an already enabled, non-external loader to run again only in a process other than the
     * main one, and only if that loader asks to be reloaded there.
     */
    private boolean shouldLoad(IdLoader loader) {
        boolean canload;

        canload = !mConfig.isMainProcess() && loader.reloadInSubProcess;

        if (Logger.debugEnabled) {
            Logger.debug(decode("").intern() + loader + decode("").intern() + canload, null);
        }
        return canload;
    }

    /**
     * Keeps from the locally stored id list only the ids that some entry of the remote map still
     * names, then stores the joined remainder. For example, with local ids A and B and remote
     * entries naming only B, B alone is stored. A null map is only logged, and nothing happens
     * when the local list is empty.
     */
    private synchronized void updateRemoteConfigId(JSONObject remoteConfigIdMap) {
        if (remoteConfigIdMap == null) {
            Logger.warn(decode("").intern(), null);
            return;
        }

        final String remoteConfigIds = getData().optString(decode("").intern());
        if (!TextUtils.isEmpty(remoteConfigIds)) {

            // Empty pieces are dropped, so leading, trailing or doubled separators add no blank
            // ids.
            String[] local_remoteConfigIds_array = remoteConfigIds.split(decode("").intern());

            Set<String> local_remoteConfigIds_set = new HashSet<>();
            for (String str : local_remoteConfigIds_array) {
                if (!TextUtils.isEmpty(str)) {
                    local_remoteConfigIds_set.add(str);
                }
            }

            Iterator<String> iterator = remoteConfigIdMap.keys();
            Set<String> remote_configIds_set = new HashSet<>();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj instanceof String) {
                    String remoteAppId = (String) obj;
                    if (!TextUtils.isEmpty(remoteAppId)) {
                        try {
                            // An entry whose value is not a JSON object throws here; it is logged
                            // and skipped, and the other entries are still read.
                            JSONObject remote_configIds = remoteConfigIdMap.getJSONObject(remoteAppId);
                            String remote_rangersDeviceId = remote_configIds.optString(decode("").intern());
                            remote_configIds_set.add(remote_rangersDeviceId);
                        } catch (JSONException e) {
                            Logger.logError(e);
                        }
                    }
                }
            }

            // keep only the local ids that the remote config still lists
            local_remoteConfigIds_set.retainAll(remote_configIds_set);
            // If no local id survives, beautifySet gives "" and that empty string is stored under
            // the key.
            putIfChanged(decode("").intern(), beautifySet(local_remoteConfigIds_set));

        }
    }

    /**
     * Returns whether the key's value differed from the one given; newValue holds the value
     * currently stored, not the new one.
     */
    private boolean putIfChanged(String key, Object value) {
        Object newValue = getData().opt(key);
        boolean changed;
        // Comparison uses equals, so a JSONObject that was just built never matches the stored one
        // and always counts as a change; a null value counts only when something is stored, and
        // org.json's put with null then removes the key.
        if ((value != null && !value.equals(newValue)) || (value == null && newValue != null)) {
            changed = true;
            // The copy, put and swap share this object's monitor with the synchronized methods
            // here, so two putIfChanged calls cannot overwrite each other's key.
            synchronized (this) {
                try {
                    //noinspection ConstantConditions
                    JSONObject data = mData;
                    JSONObject newData = new JSONObject();
                    AppUtils.mergeJson(newData, data);
                    newData.put(key, value);
                    mData = newData;
                } catch (JSONException e) {
                    Logger.logError(e);
                }
            }
        } else {
            changed = false;
        }
        Logger.debug(decode("").intern() + key + decode("").intern() + newValue + decode("").intern() + value, null);
        return changed;
    }

    /**
     * Accepts 13 to 128 characters, each a hex digit of either case or '-'; for example
     * "0123456789abc" passes, while a null, a 12-character string or any 'g' fails.
     */
    public static boolean isValidIdFormat(String id) {
        int len = id != null ? id.length() : 0;
        if (len < 13 || len > 128) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            char ch = id.charAt(i);
            if ((ch < '0' || ch > '9') && (ch < 'a' || ch > 'f') && (ch < 'A' || ch > 'F') && ch != '-') {
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects empty input, the two reserved strings in any letter case, and strings made only of
     * '0', so "000" is false while "0a" is true.
     */
    public static boolean isValidId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        if (decode("").intern().equalsIgnoreCase(id) || decode("").intern().equalsIgnoreCase(id)) {
            return false;
        }

        // an id made only of '0' characters is not valid
        boolean valid = false;
        for (int i = 0; i < id.length(); i++) {
            if (id.charAt(i) != '0') {
                valid = true;
                break;
            }
        }
        return valid;
    }

    public String getAbConfigVersion() {
        return getData().optString(decode("").intern(), "");
    }

    public String getAbClientKey() {
        return getData().optString(decode("").intern(), "");
    }

    public String getAbFeatureKey() {
        return getData().optString(decode("").intern(), "");
    }

    /**
     * Gives 0 when the stored did fails isValidId, 1 when the int in preferences equals the one in
     * the snapshot, and otherwise 2.
     */
    public int getIdSyncStatus() {
        int mIdSyncStatus;
        String did = getData().optString(decode("").intern(), "");
        String iid = getData().optString(decode("").intern(), "");

        if (isValidId(did)) {
            SharedPreferences sp = mSp;
            String key = decode("").intern();
            int currentIid = sp.getInt(key, 0);
            final int newIid = getData().optInt(key, -1);
            // The defaults differ (0 from preferences, -1 from data), so when the key is in
            // neither place the values never match and the result is 2.
            if (currentIid == newIid) {
                mIdSyncStatus = 1;
            } else {
                mIdSyncStatus = 2;
            }
        } else {
            mIdSyncStatus = 0;
        }
        return mIdSyncStatus;
    }

    public long getRegisterTime() {
        return getData().optLong(decode("").intern(), 0);
    }

    public String getHeaderInfoStr() {
        return getData().optString(decode("").intern(), "");
    }

    /**
     * The cast is unchecked: if the caller's T does not match the stored type, the
     * ClassCastException appears at the caller's assignment, not here.
     */
    @Nullable
    public <T> T optValue(String key, T defaultVal) {
        JSONObject data = getData();
        Object value = data != null ? data.opt(key) : null;
        if (value != null) {
            @SuppressWarnings("unchecked") T ret = (T) value;
            return ret;
        }
        return defaultVal;
    }

    /**
     * Returns null until refreshIds has completed a valid pass; after that it returns the live
     * snapshot, not a copy.
     */
    @Nullable
    public JSONObject getDataIfValid() {
        return valid ? getData() : null;
    }

    public void setUserUniqueId(String userUniqueId) {
        if (putIfChanged(decode("").intern(), userUniqueId)) {
            mConfig.setSessionString(userUniqueId);
        }
    }

    /**
     * Merges params into a copy of the stored object, skipping empty keys; a null or empty map
     * leaves abTest null, which removes the stored object and passes null to saveParsedJson if one
     * was stored.
     */
    public void setHeaderExtras(HashMap<String, Object> params) {
        String key = decode("").intern();
        JSONObject abTest = null;
        if (params != null && !params.isEmpty()) {
            try {
                JSONObject stored = getData().optJSONObject(key);
                // Rebuilt from its text form so the put calls below never touch the object still
                // held in the snapshot.
                abTest = stored == null ? new JSONObject() : new JSONObject(stored.toString());
                for (Map.Entry<String, Object> item : params.entrySet()) {
                    if (!TextUtils.isEmpty(item.getKey())) {
                        abTest.put(item.getKey(), item.getValue());
                    }
                }
            } catch (JSONException e) {
                Logger.logError(e);
            }
        }
        if (putIfChanged(key, abTest)) {
            mConfig.saveParsedJson(abTest);
        }
    }

    /**
     * The header is handed to the config store first; the local id list is then pruned against the
     * same object.
     */
    public void updateRemoteConfig(JSONObject jsonObj) {
        mConfig.saveHeader(jsonObj);
        updateRemoteConfigId(jsonObj);
    }

    /**
     * Returns true only when did and iid both pass isValidId, whether or not either one changed.
     * Each id is written to the snapshot and preferences only when it is valid and differs from
     * the stored one.
     */
    public boolean saveRemoteIds(JSONObject req, String did, String iid, String ssid) {
        String registerTimeKey = decode("").intern();
        String ssidKey = decode("").intern();
        String installIdKey = decode("").intern();
        String deviceIdKey = decode("").intern();
        String abVersionKey = decode("").intern();
        if (Logger.debugEnabled) {
            Logger.debug(decode("").intern() + did + decode("").intern() + iid + decode("").intern() + ssid + decode("").intern() + req, null);
        }
        boolean changed = false;
        boolean validDid = isValidId(did);
        boolean validIid = isValidId(iid);
        try {
            boolean validSsid = isValidId(ssid);
            // Copies the snapshot's ab version into preferences when they differ; getIdSyncStatus
            // compares these two values.
            int localAbVersion = mSp.getInt(abVersionKey, 0);
            int remoteAbVersion = getData().optInt(abVersionKey, 0);
            SharedPreferences.Editor editor = mSp.edit();
            if (localAbVersion != remoteAbVersion) {
                editor.putInt(abVersionKey, remoteAbVersion);
            }
            // A valid did stamps the register time in both places; an invalid one instead sends an
            // event that carries the request object.
            if (validDid) {
                long time = System.currentTimeMillis();
                editor.putLong(registerTimeKey, time);
                putIfChanged(registerTimeKey, time);
            } else if (!validDid) {
                JSONObject params = new JSONObject();
                params.put(decode("").intern(), req);
                AppLog.onEventV3(decode("").intern(), params);
            }

            // Each old value is read before its update so the observer gets both old and new ids.
            String oldDeviceId = getData().optString(deviceIdKey, "");
            if (validDid && putIfChanged(deviceIdKey, did)) {
                editor.putString(deviceIdKey, did);
                changed = true;
            }
            String oldInstallId = getData().optString(installIdKey, "");
            if (validIid && putIfChanged(installIdKey, iid)) {
                editor.putString(installIdKey, iid);
                changed = true;
            }
            String oldSsid = getData().optString(ssidKey, "");
            if (validSsid && putIfChanged(ssidKey, ssid)) {
                editor.putString(ssidKey, ssid);
                changed = true;
            }
            // The editor is applied after the observer call; a JSONException above skips both the
            // observer and apply, so no preference change is saved.
            AppLog.getDataObserver().onRemoteIdGet(changed, oldDeviceId, did, oldInstallId, iid, oldSsid, ssid);
            editor.apply();
        } catch (JSONException e) {
            Logger.logError(e);
        }
        return validDid && validIid;
    }

    /**
     * Returns null before a valid refresh. When the header object yields a non-empty string from
     * OaidManager.parseOaid, a copy of the snapshot is returned with that key replaced by the
     * string; otherwise, or on any exception, the snapshot itself is returned.
     */
    @Nullable
    public JSONObject getEncryptedDataObject() {
        String key = decode("").intern();
        JSONObject data = getDataIfValid();
        if (data != null) {
            try {
                JSONObject headerInfo = data.optJSONObject(key);
                String oaid = OaidManager.parseOaid(headerInfo);
                if (!TextUtils.isEmpty(oaid)) {
                    JSONObject newData = new JSONObject();
                    AppUtils.mergeJson(newData, data);
                    newData.put(key, oaid);
                    return newData;
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        return data;
    }

    public void setSsid(String ssid) {
        if (putIfChanged(decode("").intern(), ssid)) {
            mConfig.setSettingString(ssid);
        }
    }

    /**
     * Gives -1 if the value is still absent after at most three refresh passes; each pass runs the
     * full loader chain on the calling thread.
     */
    public int getLocalAbVersion() {
        final int initId = -1;
        int id = initId;
        String key = decode("").intern();
        if (valid) {
            id = getData().optInt(key, initId);
        }
        // refresh up to three times while the value is missing
        boolean validLocal = id != initId;
        for (int i = 0; i < 3 && !validLocal; i++) {
            refreshIds();
            if (valid) {
                id = getData().optInt(key, initId);
            }
            validLocal = id != initId;
        }
        return id;
    }

    public void setIid(String iid) {
        if (putIfChanged(decode("").intern(), iid)) {
            mConfig.setStoredText(iid);
        }
    }

    /**
     * Unlike getDid, gives null rather than "" when the id is still absent after up to three
     * refreshIds calls.
     */
    public String getDeviceId() {
        String key = decode("").intern();
        String did = null;
        if (valid) {
            did = getData().optString(key, null);
        }
        // refresh up to three times while the value is missing
        boolean validSid = did != null;
        for (int i = 0; i < 3 && !validSid; i++) {
            refreshIds();
            if (valid) {
                did = getData().optString(key, null);
            }
            validSid = did != null;
        }
        return did;
    }

    public boolean refreshIds() {
        synchronized (loaders) {
            // The list is filled only when empty, so later calls reuse the same loader instances
            // and their enabled flags.
            if (loaders.size() == 0) {
                loaders.add(new BuildInfoCollector());
                loaders.add(new com.bytedance.embedapplog.x(mContext));
                loaders.add(new DeviceInfoCollector(mContext, mConfig));
                loaders.add(new ab(mContext));
                loaders.add(new ad(mContext));
                loaders.add(new MacInfoParam(mContext, mConfig));
                loaders.add(new af(mContext));
                loaders.add(new ah(mContext));
                loaders.add(new PackageInfoCollector(mContext, mConfig));
                loaders.add(new RomInfoProvider());
                loaders.add(new SharedPrefsInfo(mConfig));
                loaders.add(new al(mContext));
                loaders.add(new am(mContext));
                loaders.add(new TelephonyInfoCollector(mContext, mConfig));
                loaders.add(new ExtraParamsFiller(mContext, mConfig));
                loaders.add(new SharedPrefsCollector(mContext, mConfig));
                loaders.add(new StoredIdCollector(mContext, mConfig));
            }
        }

        boolean check = true;
        JSONObject data = getData();
        JSONObject newData = new JSONObject();//构建新的json 对象
        AppUtils.mergeJson(newData, data);//合并新的json对象

        int secureCount = 0;
        int secureRetryCountMin = 0;
        // A loader runs when it is not yet enabled, is external, or shouldLoad allows a rerun;
        // enabled takes parseConfig's result, and on an exception it keeps its earlier value.
        for (final IdLoader loader : loaders) {

            if (!loader.enabled || loader.external || shouldLoad(loader)) {
                try {
                    loader.enabled = loader.parseConfig(newData);
                } catch (JSONException e) {
                    Logger.logError(e);
                } catch (SecurityException e) {
                    if (!loader.secure) {
                        secureRetryCountMin++;
                        Logger.warn(decode("").intern() + mRetryCount, e);
                        // give up on this loader after repeated failures
                        if (!loader.enabled && mRetryCount > 10) {
                            loader.enabled = true;
                        }
                    }
                }
                // secureCount also counts non-secure loaders that returned false without throwing,
                // so such a loader can keep the retry counter from moving.
                if (!loader.enabled && !loader.secure) {
                    secureCount++;
                }
            }
            // A loader that is not run still counts through its existing flags, so one loader left
            // disabled and not secure makes the whole pass invalid.
            check &= loader.enabled || loader.secure;
        }
        if (check) {
            for (String key : requiredKey) {
                //noinspection RedundantIfStatement
                if (TextUtils.isEmpty(newData.optString(key))) {
                    check = false;
                }
            }

            // Copies a non-empty value from one key into another key of the new data; a put
            // failure is ignored.
            String ssid = newData.optString(decode("").intern(), null);
            if (!TextUtils.isEmpty(ssid)) {
                try {
                    newData.put(decode("").intern(), ssid);
                } catch (JSONException e) {
                }
            }
        }
        // Data and the valid flag are replaced even when the pass is invalid, so partly gathered
        // values become visible through getData.
        mData = newData;
        valid = check;
        if (Logger.debugEnabled) {
            Logger.debug(decode("").intern() + valid + decode("").intern() + mRetryCount + decode("").intern() + mData.toString(), null);
        } else {
            Logger.info(decode("").intern() + valid + decode("").intern() + mRetryCount, null);
        }


        // every attempted loader failed with a SecurityException
        if (secureRetryCountMin > 0 && secureRetryCountMin == secureCount) {
            mRetryCount++;
            // A valid stored did adds 10 more, so from the next pass on, failing non-secure
            // loaders are marked enabled.
            int idSyncStatus = getIdSyncStatus();
            if (idSyncStatus != 0) {
                mRetryCount += 10;
            }
        }

        // The observer is told only after a valid pass, with the empty-string defaults when a key
        // is absent.
        if (valid) {
            AppLog.getDataObserver().onIdLoaded(getDid(), getIid(), getSsid());
        }

        return valid;
    }

    public String getDataString() {
        return getData().optString(decode("").intern(), "");
    }

    // appends the id to the separator-joined id list unless it is already there
    public synchronized void addRemoteConfigId(String id) {
        String ids = getData().optString(decode("").intern());
        // When the list is empty the id is stored alone, without a separator; a match returns
        // early without writing anything.
        if (!TextUtils.isEmpty(ids)) {
            for (String item : ids.split(decode("").intern())) {
                if (!TextUtils.isEmpty(item) && item.equals(id)) {
                    if (Logger.debugEnabled) {
                        Logger.debug(decode("").intern() + ids, null);
                    }
                    return;
                }
            }
            id = ids + decode("").intern() + id;
        }
        // setStoredString receives the full joined list and is called even when putIfChanged finds
        // nothing changed.
        putIfChanged(decode("").intern(), id);
        mConfig.setStoredString(id);
        if (Logger.debugEnabled) {
            Logger.debug(decode("").intern() + id, null);
        }
    }

    /**
     * Like the other plain getters, reads the current snapshot without a refresh and gives "" when
     * the key is absent.
     */
    public String getDid() {
        return getData().optString(decode("").intern(), "");
    }

    public String getOpenUdid() {
        return getData().optString(decode("").intern(), "");
    }

    public String getBdDid() {
        return getData().optString(decode("").intern(), "");
    }

    public String getIid() {
        return getData().optString(decode("").intern(), "");
    }

    public String getSsid() {
        return getData().optString(decode("").intern(), "");
    }

    /*解密方法*/
    private static String decode(String data) {
        // Maps each character by its index modulo 4: the first three positions are XORed with a
        // fixed mask, of which the char cast keeps only the low 16 bits, and the fourth is bitwise
        // inverted. Applying the method twice returns the input, and an empty input gives "".
        StringBuilder dataDecoded = new StringBuilder();
        char[] ch = data.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            switch (i % 4) {
                case 0:
                    dataDecoded.append((char) (ch[i] ^ 0x1f1c5));
                    break;
                case 1:
                    dataDecoded.append((char) (ch[i] ^ 0x5677d785));
                    break;
                case 2:
                    dataDecoded.append((char) (ch[i] ^ 0xac1ff762));
                    break;
                default:
                    dataDecoded.append((char) ~ch[i]);
                    break;
            }
        }
        return dataDecoded.toString();
    }

}
