/*
 * Turns ad-related happenings into analytics events. Each event is an org.json payload built from
 * ad material, caller maps and device state, and is queued as a CacheEntry on the global event
 * manager. Most public methods copy caller entries into a params object and store it as a JSON
 * string under a fixed key, then go through dispatchEvent (null check, app package, enqueue,
 * optional log) or sendBasicEvent (app package only). A few methods build and enqueue entries
 * directly, and reportRawEvent uses CacheEntry.createWithDurations instead. The nested
 * ExtraReporter derives a tag from AppUtils.getTag and goes through forwardJsonEvent.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.core.AdInfoParser;
import com.bytedance.sdk.openadsdk.core.AdStatsManager;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.DeviceIdHelper;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.VideoStatsConfig;
import com.bytedance.sdk.openadsdk.core.store.AdDataStore;
import com.bytedance.sdk.openadsdk.dislike.DislikeManager;
import com.bytedance.sdk.openadsdk.utils.AdSwitchUtils;
import com.bytedance.sdk.openadsdk.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceInfo;
import com.bytedance.sdk.openadsdk.utils.JsonFilter;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class has no fields, so calls share state only through
 * AppContextProvider's context, event manager and prefetch cache.
 */
public class EventReporter {
  /**
   * Builds the richest event: device state, the personalization flag, caller params, app package
   * and elapsed seconds, then enqueues it. It also triggers thumbnail prefetch and stats recording
   * when a device id exists. adMaterial must be non-null, because it is dereferenced before any
   * check.
   */
  public static void reportEventWithParams(
      Context context, AdMaterial adMaterial, String tag, Map<String, Object> params) {
    // A null context falls back to the global application context, so callers without an Activity
    // can still report.
    Context appContext;
    if (context == null) {
      appContext = AppContextProvider.getContext();
    } else {
      appContext = context;
    }

    // This value becomes the event label passed to CacheEntry.create below.
    String str = decodeString("").intern();
    JSONObject extraJson = new JSONObject();
    try {
      JSONObject tmp1Json = new JSONObject();
      tmp1Json.put(
          decodeString("").intern(),
          DeviceInfo.getState(appContext).toString());
      // The boolean flag is stored as 1 or 0, not as a JSON boolean.
      tmp1Json.put(decodeString("").intern(),
          adMaterial.isPersonalizedOffFlag() ? 1 : 0);
      // Caller params go in after the fixed keys, so a caller entry with the same key overwrites
      // device state or the flag.
      if (params != null) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
          tmp1Json.put(entry.getKey(), entry.getValue());
        }
      }
      // The filter runs after the caller params are merged, so it also sees caller entries.
      JsonFilter.filter(tmp1Json);
      // The inner object is stored as its string form, not as a nested object, so readers must
      // parse it a second time.
      extraJson.put(decodeString("").intern(), tmp1Json.toString());
      extraJson.putOpt(decodeString("").intern(), adMaterial.getAppPackage());
      // Integer division drops the milliseconds, so the difference is in whole seconds. For
      // example, now = 1,700,000,100 s and a stored time of 1,700,000,000 s gives 100.0f.
      float duration = Double.valueOf(System.currentTimeMillis() / 1000L
          - AppUtils.getTimeSeconds(adMaterial.getAppPackage())).floatValue();
      // Clamp negative durations to zero
      duration = duration > 0f ? duration : 0f;
      extraJson.putOpt(decodeString("").intern(), duration);
    } catch (JSONException e) {
      // Ignore
    }
    String tag2 = adMaterial.getUniqueKey();
    // The entry is enqueued even if a JSONException left extraJson only partly filled.
    CacheEntry cacheEntry = CacheEntry.create(appContext, tag, str, tag2, extraJson);
    ((CacheWorker<CacheEntry>) AppContextProvider.getEventManager()).enqueue(cacheEntry);

    // The device id is read with the global context rather than appContext. Thumbnail prefetch
    // only happens when that id is non-empty.
    String serverDeviceId = DeviceIdHelper.getId(AppContextProvider.getContext());
    if (!TextUtils.isEmpty(serverDeviceId)) {
      List<String> cacheList = adMaterial.getThumbs();
      AppContextProvider.getUrlPrefetchCache().sendEvents(serverDeviceId, cacheList, true);
    }

    String key = decodeString("").intern() + adMaterial.getUniqueKey();
    Logger.e(decodeString("").intern(), key);

    // The id is looked up twice, once for the check and once for AdStatsManager, so stats are
    // recorded only when it is non-empty.
    if (!TextUtils.isEmpty(DeviceIdHelper.getId(appContext))) {
      AdStatsManager.get(DeviceIdHelper.getId(appContext))
          .record(decodeString("").intern());
    }
  }

  /**
   * A non-empty map is serialized into the params field. A null or empty map sends only the basic
   * package-only event. On that second path adMaterial must be non-null, because sendBasicEvent
   * does not check it.
   */
  public static void reportOptionalParams(
      Context context, AdMaterial adMaterial, String tag, String str, Map<String, Object> map) {
    if (map != null && map.size() > 0) {
      JSONObject json = new JSONObject();
      try {
        JSONObject params = new JSONObject();
        for (Map.Entry<String, Object> next : map.entrySet()) {
          params.put(next.getKey(), next.getValue());
        }
        // If a put throws partway through the loop, this wrapping put is skipped and dispatchEvent
        // still runs with an empty json object.
        json.put(decodeString("").intern(), params.toString());
      } catch (Exception ignored) {
      }
      dispatchEvent(context, adMaterial, tag, str, json);
      return;
    }
    sendBasicEvent(context, adMaterial, tag, str);
  }

  /**
   * Unlike reportOptionalParams, a null or empty map still dispatches, with an empty params
   * string. An exception is printed through Logger and the dispatch still happens.
   */
  public static void trackEvent(
      Context context, AdMaterial adMaterial, String tag, String str, Map<String, Object> map) {
    JSONObject params = new JSONObject();
    JSONObject json = new JSONObject();
    try {
      // org.json drops a key whose value is null rather than storing it, and a null key makes put
      // throw and end the loop.
      if (map != null) {
        for (Map.Entry<String, Object> next : map.entrySet()) {
          params.put(next.getKey(), next.getValue());
        }
      }
      json.put(decodeString("").intern(), params.toString());
    } catch (Throwable e) {
      Logger.print(e.toString());
    }
    dispatchEvent(context, adMaterial, tag, str, json);
  }

  public static void forwardJsonEvent(
      Context context, AdMaterial adMaterial, String tag, String str, JSONObject json) {
    dispatchEvent(context, adMaterial, tag, str, json);
  }

  /**
   * Delegates unchanged to recordEvent.
   */
  public static void logEvent(
      Context context, AdMaterial adMaterial, String tag, String str, Map<String, Object> map) {
    recordEvent(context, adMaterial, tag, str, map);
  }

  public static void recordEvent(
      Context context, AdMaterial adMaterial, String tag, String str, Map<String, Object> map) {
    JSONObject params = new JSONObject();
    JSONObject json = new JSONObject();
    try {
      if (map != null) {
        for (Map.Entry<String, Object> next : map.entrySet()) {
          params.put(next.getKey(), next.getValue());
        }
      }
      json.put(decodeString("").intern(), params.toString());
    } catch (Throwable e) {
      Logger.print(e.toString());
    }
    dispatchEvent(context, adMaterial, tag, str, json);
  }

  /**
   * Same payload as trackEvent. Here only JSONException is caught, and it is printed to stderr.
   * Any other exception from put propagates and nothing is dispatched.
   */
  public static void sendEvent(
      Context context, AdMaterial adMaterial, String tag, String str, Map<String, Object> map) {
    JSONObject json = new JSONObject();
    JSONObject params = new JSONObject();
    try {
      if (map != null) {
        for (Map.Entry<String, Object> next : map.entrySet()) {
          params.put(next.getKey(), next.getValue());
        }
      }
      json.put(decodeString("").intern(), params.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    dispatchEvent(context, adMaterial, tag, str, json);
  }

  public static void postEvent(
      Context context, AdMaterial adMaterial, String tag, String str, Map<String, Object> map) {
    JSONObject json = new JSONObject();
    JSONObject params = new JSONObject();
    try {
      if (map != null) {
        for (Map.Entry<String, Object> next : map.entrySet()) {
          params.put(next.getKey(), next.getValue());
        }
      }
      json.put(decodeString("").intern(), params.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    dispatchEvent(context, adMaterial, tag, str, json);
  }

  /**
   * Same payload as trackEvent. Every Exception is swallowed silently before dispatching.
   */
  public static void submitEvent(
      Context context, AdMaterial adMaterial, String tag, String str, Map<String, Object> map) {
    JSONObject json = new JSONObject();
    try {
      JSONObject params = new JSONObject();
      if (map != null) {
        for (Map.Entry<String, Object> next : map.entrySet()) {
          params.put(next.getKey(), next.getValue());
        }
      }
      json.put(decodeString("").intern(), params.toString());
    } catch (Exception ignored) {
    }
    dispatchEvent(context, adMaterial, tag, str, json);
  }

  /**
   * The str argument is moved into params under a fixed key, and the event itself is sent with a
   * fixed label instead of str. A map entry with that same key overwrites str.
   */
  public static void reportWithLabelField(
      Context context, AdMaterial adMaterial, String tag, String str, Map<String, Object> map) {
    JSONObject json = new JSONObject();
    try {
      JSONObject params = new JSONObject();
      params.put(decodeString("").intern(), str);
      if (map != null) {
        for (Map.Entry<String, Object> next : map.entrySet()) {
          params.put(next.getKey(), next.getValue());
        }
      }
      json.put(decodeString("").intern(), params.toString());
    } catch (Throwable ignored) {
    }
    dispatchEvent(context, adMaterial, tag, decodeString("").intern(), json);
  }

  public static void emitEvent(
      Context context, AdMaterial adMaterial, String tag, String str, Map<String, Object> map) {
    JSONObject json = new JSONObject();
    try {
      JSONObject params = new JSONObject();
      if (map != null) {
        for (Map.Entry<String, Object> next : map.entrySet()) {
          params.put(next.getKey(), next.getValue());
        }
      }
      json.put(decodeString("").intern(), params.toString());
    } catch (Exception ignored) {
    }
    dispatchEvent(context, adMaterial, tag, str, json);
  }

  public static void pushEvent(
      Context context, AdMaterial adMaterial, String tag, String str, Map<String, Object> map) {
    JSONObject params = new JSONObject();
    JSONObject json = new JSONObject();
    try {
      if (map != null) {
        for (Map.Entry<String, Object> next : map.entrySet()) {
          params.put(next.getKey(), next.getValue());
        }
      }
      json.put(decodeString("").intern(), params.toString());
    } catch (Throwable e) {
      Logger.print(e.toString());
    }
    dispatchEvent(context, adMaterial, tag, str, json);
  }

  /**
   * Common sink for most reporters. A null adMaterial silently drops the event. A null json is
   * passed on to CacheEntry.create unchanged, without the package field.
   */
  private static void dispatchEvent(
      Context context, AdMaterial adMaterial, String tag, String str, JSONObject json) {
    if (adMaterial == null) {
      return;
    }
    if (json != null) {
      try {
        // putOpt skips a null package, so events for material without one carry no package key.
        json.putOpt(decodeString("").intern(), adMaterial.getAppPackage());
      } catch (JSONException ignored) {
      }
    }
    CacheEntry cacheEntry = CacheEntry.create(context, tag, str, adMaterial.getUniqueKey(), json);
    ((CacheWorker<CacheEntry>) AppContextProvider.getEventManager()).enqueue(cacheEntry);
    // The log message is only built when logging is enabled, to avoid string concatenation on
    // every event.
    if (Logger.isEnabled()) {
      String message = decodeString("").intern() + tag + decodeString("").intern() + str
          + decodeString("").intern() + adMaterial.getUniqueKey();
      Logger.log(decodeString("").intern(), message);
    }
  }

  /**
   * Sends an event whose payload holds only the app package. It has no null check, so adMaterial
   * must be non-null.
   */
  private static void sendBasicEvent(Context context, AdMaterial adMaterial, String tag, String str) {
    JSONObject json = new JSONObject();
    try {
      json.putOpt(decodeString("").intern(), adMaterial.getAppPackage());
    } catch (JSONException ignored) {
    }
    CacheEntry cacheEntry = CacheEntry.create(context, tag, str, adMaterial.getUniqueKey(), json);
    ((CacheWorker<CacheEntry>) AppContextProvider.getEventManager()).enqueue(cacheEntry);
    if (Logger.isEnabled()) {
      String message = decodeString("").intern() + tag + decodeString("").intern() + str
          + decodeString("").intern() + adMaterial.getUniqueKey();
      Logger.log(decodeString("").intern(), message);
    }
  }

  public static void reportBasicEvent(
      Context context, AdMaterial adMaterial, String tag, String str) {
    sendBasicEvent(context, adMaterial, tag, str);
  }

  /**
   * Stores the caller json as a string under a fixed key. A null json still dispatches, with an
   * empty wrapper plus the package.
   */
  public static void reportWrappedJson(
      Context context,
      AdMaterial adMaterial,
      String tag,
      String str,
      JSONObject json) {
    JSONObject wrapper = new JSONObject();
    if (json != null) {
      try {
        wrapper.put(decodeString("").intern(), json.toString());
      } catch (Exception ignored) {
      }
    }
    dispatchEvent(context, adMaterial, tag, str, wrapper);
  }

  /**
   * Sends the caller json itself, which dispatchEvent then changes by adding the package field,
   * rather than wrapping it.
   */
  public static void reportJsonOrEmpty(
      Context context,
      AdMaterial adMaterial,
      String tag,
      String str,
      JSONObject json) {
    if (json == null) {
      json = new JSONObject();
    }
    dispatchEvent(context, adMaterial, tag, str, json);
  }

  /**
   * Sends device state plus the duration. The duration is stored under whichever of the two fixed
   * keys equals str, checking secondKey first. If str matches neither, only the state is sent. str
   * must be non-null.
   */
  public static void reportDuration(
      AdMaterial adMaterial, String tag, String str, long duration) {
    String firstKey =
        decodeString("").intern();
    String secondKey =
        decodeString("").intern();
    JSONObject json = new JSONObject();
    try {
      JSONObject params = new JSONObject();
      params.put(
          decodeString("").intern(),
          DeviceInfo.getState(AppContextProvider.getContext()).toString());
      if (str.equals(secondKey)) {
        params.put(secondKey, duration);
      } else if (str.equals(firstKey)) {
        params.put(firstKey, duration);
      }
      json.put(decodeString("").intern(), params.toString());
      json.putOpt(decodeString("").intern(), adMaterial.getAppPackage());
    } catch (JSONException ignored) {
    }
    String uniqueKey = adMaterial.getUniqueKey();
    // Enqueues directly with the global context and without the adMaterial null check or the
    // logging that dispatchEvent does.
    CacheEntry cacheEntry =
        CacheEntry.create(AppContextProvider.getContext(), tag, str, uniqueKey, json);
    ((CacheWorker<CacheEntry>) AppContextProvider.getEventManager()).enqueue(cacheEntry);
  }

  /**
   * A null or empty map sends a basic event under the fixed label. Otherwise one fixed key is
   * taken out of the caller's map, so the map is changed for the caller too.
   */
  public static void reportWithDurationParam(
      AdMaterial adMaterial, String tag, Map<String, Object> map) {
    Context context = AppContextProvider.getContext();
    JSONObject json = new JSONObject();
    String label =
        decodeString("").intern();
    if (map == null || map.size() <= 0) {
      sendBasicEvent(context, adMaterial, tag, label);
      return;
    }
    boolean isLong = false;
    try {
      JSONObject params = new JSONObject();
      params.put(
          decodeString("").intern(),
          DeviceInfo.getState(context).toString());
      // Removing before the loop keeps the duration out of params, so it only appears at the top
      // level. An unmodifiable map throws here; the catch then leaves json empty and the event is
      // still dispatched.
      Object value = map.remove(decodeString("").intern());
      for (Map.Entry<String, Object> next : map.entrySet()) {
        params.put(next.getKey(), next.getValue());
      }
      // Only a Long counts. For example, 1500L is stored as 1500, while an Integer 1500 or a
      // missing value is stored as 0.
      if (value instanceof Long) {
        isLong = true;
      }
      String valueKey =
          decodeString("").intern();
      if (isLong) {
        json.put(valueKey, value);
      } else {
        json.put(valueKey, 0);
      }
      json.put(decodeString("").intern(), params.toString());
    } catch (Exception ignored) {
    }
    dispatchEvent(context, adMaterial, tag, label, json);
  }

  /**
   * Reports the Activity class name as a nested JSONObject, not a string, under the tag from
   * AppUtils.getTag. A null material, Activity or tag sends nothing, and any Throwable is
   * swallowed.
   */
  public static void reportActivity(AdMaterial adMaterial, Activity activity) {
    if (adMaterial == null || activity == null) {
      return;
    }
    try {
      String tag = AppUtils.getTag(adMaterial);
      if (tag == null) {
        return;
      }
      JSONObject json = new JSONObject();
      json.put(
          decodeString("").intern(), activity.getClass().getName());

      JsonFilter.filter(json);
      JSONObject wrapper = new JSONObject();
      wrapper.put(
          decodeString("").intern(), json);
      dispatchEvent(
          AppContextProvider.getContext(),
          adMaterial,
          tag,
          decodeString("").intern(),
          wrapper);
    } catch (Throwable ignored) {
    }
  }

  /**
   * Video counterpart of reportEventWithParams. adMaterial must be non-null, while a null
   * videoStatsConfig just leaves out the stats block.
   */
  public static void reportVideoEvent(
      Context context,
      String label,
      AdMaterial adMaterial,
      VideoStatsConfig videoStatsConfig,
      String tag,
      boolean flag,
      Map<String, Object> map) {
    if (context == null) {
      context = AppContextProvider.getContext();
    }
    JSONObject wrapper = new JSONObject();
    try {
      if (videoStatsConfig != null) {
        JSONObject videoJson = videoStatsConfig.toJson();
        videoJson.put(decodeString("").intern(),
            DeviceInfo.getState(context).toString());

        videoJson.put(decodeString("").intern(),
            flag);

        // Filtering happens before the caller map is merged, so, unlike reportEventWithParams,
        // caller entries are not filtered.
        JsonFilter.filter(videoJson);

        if (map != null) {
          for (Map.Entry<String, Object> entry : map.entrySet()) {
            videoJson.put(entry.getKey(),
                entry.getValue());
          }
        }

        wrapper.put(decodeString("").intern(),
            videoJson.toString());
      }

      wrapper.putOpt(decodeString("").intern(), adMaterial.getAppPackage());
      // Whole-second elapsed time since the package's stored time, clamped below at zero just as
      // in reportEventWithParams.
      float duration = Double.valueOf(System.currentTimeMillis() / 1000L - AppUtils
          .getTimeSeconds(adMaterial.getAppPackage())).floatValue();
      duration = duration > 0f ?
          duration :
          0f;
      wrapper.putOpt(decodeString("").intern(), duration);
    } catch (JSONException e) {
      // Ignore
    }
    CacheEntry cacheEntry = CacheEntry.create(
        context, tag, label, adMaterial.getUniqueKey(), wrapper);
    ((CacheWorker<CacheEntry>) AppContextProvider.getEventManager()).enqueue(cacheEntry);
    String serverDeviceId = DeviceIdHelper.getId(AppContextProvider.getContext());
    // Video prefetch needs a non-empty device id and a label equal to a fixed value. Other labels
    // only enqueue the event.
    if (!TextUtils.isEmpty(serverDeviceId) && decodeString("").intern().equals(label)) {
      List<String> cacheList = adMaterial.getVideos();
      AppContextProvider.getUrlPrefetchCache().sendEvents(serverDeviceId, cacheList, true);
    }
    if (Logger.isEnabled()) {
      String key = label + decodeString("").intern() + adMaterial.getUniqueKey();
      Logger.log(decodeString("").intern(), key);
    }
  }

  /**
   * A non-null json is wrapped as a string under a fixed key. A null json falls back to the
   * package-only basic event.
   */
  public static void reportJsonOrBasic(
      Context context,
      AdMaterial adMaterial,
      String tag,
      String str,
      JSONObject json) {
    if (json != null) {
      JSONObject wrapper = new JSONObject();
      try {
        wrapper.put(decodeString("").intern(), json.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      dispatchEvent(context, adMaterial, tag, str, wrapper);
    } else {
      sendBasicEvent(context, adMaterial, tag, str);
    }
  }

  /**
   * Same branching as reportOptionalParams: a non-empty map goes in params, anything else sends
   * the basic event.
   */
  public static void reportParamsOrBasic(
      Context context,
      AdMaterial adMaterial,
      String tag,
      String str,
      Map<String, Object> map) {
    JSONObject json = new JSONObject();
    if (map != null && map.size() > 0) {
      try {
        JSONObject params = new JSONObject();
        for (Map.Entry<String, Object> next : map.entrySet()) {
          params.put(next.getKey(), next.getValue());
        }
        json.put(decodeString("").intern(), params.toString());
      } catch (Exception ignored) {
      }
      dispatchEvent(context, adMaterial, tag, str, json);
    } else {
      sendBasicEvent(context, adMaterial, tag, str);
    }
  }

  /**
   * Dislike feedback goes to DislikeManager rather than the event queue. The log line only records
   * the material's unique key.
   */
  public static void reportDislike(
      @NonNull AdMaterial adMaterial, List<FilterWord> list) {
    DislikeManager.getInstance().submit(adMaterial, list);
    if (Logger.isEnabled()) {
      String key = decodeString("").intern() + adMaterial.getUniqueKey();
      Logger.log(decodeString("").intern(), key);
    }
  }

  /**
   * A null context or material sends nothing. Otherwise startTime is placed in params and sent
   * under a fixed tag and label.
   */
  public static void reportTimeValue(
      Context context, long startTime, AdMaterial adMaterial) {
    if (context == null || adMaterial == null) {
      return;
    }
    JSONObject json = new JSONObject();
    try {
      JSONObject params = new JSONObject();
      params.put(
          decodeString("").intern(), startTime);
      json.put(
          decodeString("").intern(), params.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    dispatchEvent(
        context,
        adMaterial,
        decodeString("").intern(),
        decodeString("").intern(),
        json);
  }

  /**
   * The caller's str becomes the event tag and the label is fixed, which is the reverse of how
   * report and reportBasicEvent use their arguments.
   */
  public static void reportDefaultLabel(
      Context context, AdMaterial adMaterial, String str) {
    sendBasicEvent(
        context, adMaterial, str, decodeString("").intern());
  }

  /**
   * maxValue and currentValue go at the top level, while the map goes as a string under a third
   * key. A null map sends an empty object string.
   */
  public static void reportWithValues(
      Context context,
      AdMaterial adMaterial,
      String tag,
      String str,
      long maxValue,
      int currentValue,
      Map<String, Object> map) {
    JSONObject json = new JSONObject();
    JSONObject mapObj = new JSONObject();
    try {
      json.put(decodeString("").intern(), maxValue);
      json.put(decodeString("").intern(), currentValue);
      if (map != null) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
          mapObj.put(entry.getKey(), entry.getValue());
        }
      }
      json.put(decodeString("").intern(), mapObj.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    dispatchEvent(context, adMaterial, tag, str, json);
  }

  public static void report(
      Context context, AdMaterial adMaterial, String tag, String str) {
    sendBasicEvent(context, adMaterial, tag, str);
  }

  /**
   * A null startTime is not stored, because org.json drops null values, so the event carries only
   * the package.
   */
  public static void reportWithTime(
      Context context, AdMaterial adMaterial, String tag, String str, Long startTime) {
    JSONObject json = new JSONObject();
    try {
      json.put(decodeString("").intern(), startTime);
    } catch (Exception ignored) {
    }
    dispatchEvent(context, adMaterial, tag, str, json);
  }

  /**
   * Persists a value through AdDataStore without sending any event.
   */
  public static void saveValue(Context context, String tag, long value) {
    AdDataStore.save(context, tag, value);
  }

  /**
   * Sends an event with no AdMaterial, using explicit min and max values through
   * createWithDurations. A non-null json is changed in place for the caller.
   */
  public static void reportRawEvent(
      String tag,
      String tag2, String str, long min, long max,
      JSONObject json) {
    String nestedKey = decodeString("").intern();
    if (json != null) {
      JSONObject nested = new JSONObject();
      try {
        // Any existing nested params string is parsed back into an object, given device state and
        // written back as a string. Invalid JSON there ends the block before tag2 and the duration
        // are added.
        String optString = json.optString(nestedKey, null);
        if (optString != null) {
          nested = new JSONObject(optString);
        }
        nested.put(
            decodeString("").intern(),
            DeviceInfo.getState(AppContextProvider.getContext()).toString());
        json.put(nestedKey, nested.toString());
        json.put(decodeString("").intern(), tag2);
        // The duration is only added for one fixed label. It is computed from a package name read
        // out of the json itself rather than from ad material.
        if (decodeString("").intern().equals(str)) {
          String value = json.optString(decodeString("").intern());
          float duration = Double.valueOf(
              System.currentTimeMillis() / 1000L - AppUtils.getTimeSeconds(value)).floatValue();
          duration = duration > 0f ? duration : 0f;
          json.putOpt(decodeString("").intern(), duration);
        }
      } catch (JSONException ignored) {
      }
    }
    // A null json is passed through as is, so the entry carries no payload.
    CacheEntry cacheEntry = CacheEntry.createWithDurations(tag, tag2, str, min, max, json);

    ((CacheWorker<CacheEntry>) AppContextProvider.getEventManager()).enqueue(cacheEntry);
    if (Logger.isEnabled()) {
      Logger.log(decodeString("").intern(),
          decodeString("").intern());
    }
  }

  /**
   * Collects width, height, network type, free memory, page name and a millisecond timestamp, then
   * sends them through emitEvent. A null material or context sends nothing.
   */
  public static void reportEnvironment(
      Context context,
      AdMaterial adMaterial,
      String tag,
      String str,
      int width,
      int height) {
    if (adMaterial == null || context == null) {
      return;
    }
    Map<String, Object> hashMap = new HashMap<>();
    Integer screenWidth = width;
    hashMap.put(decodeString("").intern(), screenWidth);

    // Resolution is added only when the material has a highlight object.
    if (adMaterial.getHighlight() != null) {
      String rateValue = adMaterial.getHighlight().getResolution();
      hashMap.put(decodeString("").intern(), rateValue);
    }

    Integer networkType = AppUtils.getNetworkType();
    hashMap.put(decodeString("").intern(), networkType);

    // Free memory is total minus used, for example 4096 - 1024 = 3072, in whatever unit AppUtils
    // reports.
    Integer availValue = AppUtils.getTotalMemory() - AppUtils.getUsedMemory();
    hashMap.put(decodeString("").intern(), availValue);

    String pageValue = AppUtils.getPageName(adMaterial.getAppPackage());
    hashMap.put(decodeString("").intern(), pageValue);

    // Unlike the second-based durations elsewhere, this value is raw milliseconds.
    Long timeValue = System.currentTimeMillis();
    hashMap.put(decodeString("").intern(), timeValue);

    Integer screenHeightValue = height;
    hashMap.put(decodeString("").intern(), screenHeightValue);
    emitEvent(context, adMaterial, tag, str, hashMap);
  }

  /**
   * A null or empty tag, str or str3, or a null context or material, sends nothing. Otherwise str3
   * goes into params under a fixed key.
   */
  public static void reportStringValue(
      Context context,
      AdMaterial adMaterial,
      String tag,
      String str,
      String str3) {
    if (context == null || TextUtils.isEmpty(tag) || TextUtils.isEmpty(str) || TextUtils.isEmpty(str3) || adMaterial == null) {
      return;
    }
    JSONObject json = new JSONObject();
    try {
      JSONObject params = new JSONObject();
      params.put(
          decodeString("").intern(),
          str3);
      json.put(decodeString("").intern(), params.toString());
    } catch (Exception ignored) {
    }
    dispatchEvent(context, adMaterial, tag, str, json);
  }

  /**
   * Rebuilds AdMaterial from a JSON string. A parse failure or null result returns without
   * reporting and without resetting AdSwitchUtils.
   */
  public static void reportFromJson(long value, String tag, String adJson) {
    AdMaterial adMaterial = null;
    try {
      JSONObject json = new JSONObject(adJson);
      adMaterial = AdInfoParser.parse(json);
    } catch (Throwable ignored) {
    }
    if (adMaterial == null) {
      return;
    }
    reportWithTime(
        AppContextProvider.getContext(), adMaterial, tag,
        decodeString("").intern(),
        value);
    // The stored timestamp and material JSON are reset only after a successful report, so a failed
    // parse leaves them for a later attempt.
    AdSwitchUtils.setTimestamp(0L);
    AdSwitchUtils.setMaterialJson("");
  }

  public static void reportAd(AdMaterial adMaterial) {
  }

  /**
   * XORs each character with one of four constants chosen by position modulo 4, and the fourth
   * position inverts every bit. The cast to char keeps only the low 16 bits of each result.
   */
  private static String decodeString(String str) {
    char[] charArray = str.toCharArray();
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < charArray.length; i++) {
      switch (i % 4) {
        case 0:
          stringBuilder.append((char) (charArray[i] ^ 0x39620));
          break;
        case 1:
          stringBuilder.append((char) (charArray[i] ^ 0x5839d018));
          break;
        case 2:
          stringBuilder.append((char) (charArray[i] ^ 0xdb2cc246));
          break;
        default:
          stringBuilder.append((char) (charArray[i] ^ -1));
          break;
      }
    }
    return stringBuilder.toString();
  }

  /**
   * Groups reporters whose tag is AppUtils.getTag plus a fixed suffix. Its own decodeString hides
   * the outer one, so every call inside uses the inner constants.
   */
  public static class ExtraReporter {
    /**
     * A null json throws at toString. Like any other Throwable here, it ends up in the debug log
     * and no event is sent.
     */
    public static void reportExtraJson(String extraType, JSONObject json, AdMaterial adMaterial) {
      try {
        String materialId = AppUtils.getTag(adMaterial);
        if (materialId == null) {
          return;
        }
        String unique = materialId + decodeString("").intern();

        JSONObject extraJson = new JSONObject();
        extraJson.put(
            decodeString("").intern(), json.toString());
        forwardJsonEvent(
            AppContextProvider.getContext(),
            adMaterial,
            unique,
            extraType,
            extraJson);
      } catch (Throwable tr) {
        Log.d(decodeString("").intern(), decodeString("").intern(), tr);
      }
    }

    /**
     * Sends score and index as a params string under a fixed label. A null tag from
     * AppUtils.getTag sends nothing.
     */
    public static void reportIndexedEvent(int index, int score, AdMaterial adMaterial) {
      try {
        String materialId = AppUtils.getTag(adMaterial);
        if (materialId == null) {
          return;
        }
        String unique = materialId + decodeString("").intern();

        JSONObject indexJson = new JSONObject();
        indexJson.put(decodeString("").intern(), score);
        indexJson.put(decodeString("").intern(), index);

        JSONObject extraJson = new JSONObject();
        extraJson.put(
            decodeString("").intern(), indexJson.toString());
        forwardJsonEvent(
            AppContextProvider.getContext(),
            adMaterial,
            unique,
            decodeString("").intern(),
            extraJson);
      } catch (Throwable tr) {
        Log.d(decodeString("").intern(), decodeString("").intern(), tr);
      }
    }

    /**
     * Same position-cycled XOR scheme as the outer decodeString, but with different constants, so
     * the two methods cannot be swapped for each other.
     */
    private static String decodeString(String str) {
      char[] charArray = str.toCharArray();
      StringBuilder stringBuilder = new StringBuilder();
      for (int i = 0; i < charArray.length; i++) {
        switch (i % 4) {
          case 0:
            stringBuilder.append((char) (charArray[i] ^ 0x59912));
            break;
          case 1:
            stringBuilder.append((char) (charArray[i] ^ 0x5a1981e5));
            break;
          case 2:
            stringBuilder.append((char) (charArray[i] ^ 0xd561da79));
            break;
          default:
            stringBuilder.append((char) (charArray[i] ^ -1));
            break;
        }
      }
      return stringBuilder.toString();
    }
  }
}
