/*
 * Forwards download events (c_2) received through the f_2 callbacks to the download event logger
 * registered in CoreManager. Callback a() hands the event to the logger as a V3 event and stops
 * there. Callback b() hands it to the logger through onEvent and then queues a ReportTask. At
 * construction, a ReportTask parses an ad model out of JSON carried in the event's d() object.
 * When it runs, DownloadHelper callbacks get the first chance to consume the event; otherwise it
 * is reported through the cache package's EventReporter, but only for a fixed set of a() keys.
 */
package com.bytedance.sdk.openadsdk.downloadnew.permission;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTDownloadEventLogger;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.CoreManager;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.downloadnew.download.DownloadHelper;
import com.bytedance.sdk.openadsdk.downloadnew.event.DownloadEventBuilder;
import com.bytedance.sdk.openadsdk.executor.ThreadPool;
import com.bytedance.sdk.openadsdk.utils.Logger;

import h.n.a.a.a.a.f_2;
import h.n.a.a.a.e.c_2;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter implements f_2 {
    /**
     * Held weakly so that keeping this reporter around does not stop the context from being
     * garbage-collected; ReportTask takes its context from AppContextProvider instead.
     */
    private final WeakReference<Context> contextRef;

    public EventReporter(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Public wrapper so ReportTask.run can fetch the extra JSON carried in an event.
     */
    public static JSONObject getExtraJson(c_2 event) {
        return parseJson(event);
    }

    private void sendLog(c_2 event) {
        if (event == null) return;
        // The report work is handed to ThreadPool rather than run inside the callback.
        ThreadPool.execute(ReportTask.create(event), 5);
    }

    /**
     * Returns null when the event is null, when d() is null, when the looked-up string field is
     * missing or empty, or when that string is not valid JSON; parse errors are printed, not
     * thrown.
     */
    private static JSONObject parseJson(c_2 event) {
        if (event == null) return null;
        JSONObject d = event.d();
        if (d == null) return null;
        String optString = d.optString(decodeStr("").intern());
        if (TextUtils.isEmpty(optString)) {
            return null;
        }
        try {
            return new JSONObject(optString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only when the event's toString() is non-empty and contains a marker substring;
     * dispatchEvent uses this to drop events the logger wants filtered.
     */
    private boolean containsFilterTag(c_2 event) {
        event.c();
        if (event == null) return false;
        String eventString = event.toString();
        return !TextUtils.isEmpty(eventString) && eventString.contains(decodeStr("").intern());
    }

    /**
     * Logs the event, then dispatches it as a V3 event; unlike b(), this path queues no
     * ReportTask.
     */
    @Override
    public void a(@NonNull c_2 event) {
        final String msg = decodeStr("").intern() + event;
        Logger.debug(decodeStr("").intern(), msg);
        dispatchEvent(event, true);
    }

    /**
     * Logs the event, dispatches it through the logger's onEvent, then queues the background
     * ReportTask for it.
     */
    @Override
    public void b(@NonNull c_2 event) {
        final String msg = decodeStr("").intern() + event;
        Logger.debug(decodeStr("").intern(), msg);
        dispatchEvent(event, false);
        sendLog(event);
    }

    /**
     * Does nothing when no logger is registered or the event is null; the filter-tag check only
     * applies when the logger's shouldFilterOpenSdkLog() is true.
     */
    private void dispatchEvent(c_2 event, boolean isV3) {
        final TTDownloadEventLogger logger = CoreManager.getInstance().getDownloadEventLogger();
        if (logger == null || event == null) return;
        if (logger.shouldFilterOpenSdkLog() && containsFilterTag(event)) {
            return;
        }
        if (isV3) {
            logger.onV3Event(event);
        } else {
            logger.onEvent(event);
        }
    }

    // Decodes an obfuscated string literal.
    private static String decodeStr(String source) {
        // Rebuilds a string one char at a time, choosing the transform by index mod 4: XOR with
        // one of three constants for positions 0 to 2, bitwise complement for position 3; the char
        // cast keeps the low 16 bits, so for a length-5 input index 4 uses case 0 again.
        StringBuilder decodeBuilder = new StringBuilder();
        char[] charArray = source.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    decodeBuilder.append((char) (charArray[i] ^ 0x48f26));
                    break;
                case 1:
                    decodeBuilder.append((char) (charArray[i] ^ 0x588fd51d));
                    break;
                case 2:
                    decodeBuilder.append((char) (charArray[i] ^ 0xef484a5d));
                    break;
                default:
                    decodeBuilder.append((char) (~charArray[i]));
                    break;
            }
        }
        return decodeBuilder.toString();
    }

    /**
     * Carries one event from b() onto a worker thread and decides whether and how it is reported.
     */
    public static class ReportTask implements Runnable {
        private final c_2 event;
        /**
         * Stays null when the event carries no JSON or parsing fails; run() then stops before
         * reporting.
         */
        private AdMaterial ad;
        private DownloadEventBuilder adModel;

        /**
         * Reads a JSON string from the event's d() object and builds the model from a nested
         * object inside it; any exception is swallowed, leaving adModel and ad in whatever state
         * they had reached.
         */
        private ReportTask(c_2 event) {
            this.event = event;
            if (event != null && event.d() != null) {
                String json = event.d().optString(decodeStr("").intern());
                if (!TextUtils.isEmpty(json)) {
                    try {
                        adModel = DownloadEventBuilder.fromJson(new JSONObject(json).optJSONObject(decodeStr("").intern()));
                        adModel.setLabel(event.b());
                        if (adModel != null) {
                            ad = adModel.adInfo;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        public static ReportTask create(c_2 event) {
            return new ReportTask(event);
        }

        @Override
        public void run() {
            final String logTag = decodeStr("").intern();
            try {
                if (event == null) return;
                String tag = event.a();
                Logger.info(logTag, decodeStr("").intern() + tag);
                Logger.info(logTag, decodeStr("").intern() + event.b());
                // Prefers the model's non-empty tag and otherwise uses event.a(); for example, a
                // model tag "x" gives "x", while a null model gives event.a().
                String resultTag = (adModel != null && !TextUtils.isEmpty(adModel.tag)) ? adModel.tag : tag;
                final HashMap<String, Object> extras = new HashMap<>();
                // A true result means a registered callback has handled the event, so nothing more
                // is reported.
                if (DownloadHelper.notifyCallbacks(resultTag, event.b(), ad, extras)) {
                    return;
                }
                // Reporting needs a parsed model, its ad info, and non-empty a() and b() values.
                if (adModel == null || ad == null || TextUtils.isEmpty(event.a()) || TextUtils.isEmpty(event.b())) {
                    return;
                }
                final JSONObject extraJson = EventReporter.getExtraJson(event);
                String tagSimple = adModel.tag;
                // Only recognised keys are reported, and one specific b() value among them is
                // skipped.
                if (isKeyPresent(event.a())) {
                    String tagName = event.b();
                    if (decodeStr("").intern().equals(tagName)) {
                        return;
                    }
                    com.bytedance.sdk.openadsdk.cache.EventReporter.reportJsonOrBasic(getContext(), ad, tagSimple, event.b(), extraJson);
                }
            } catch (Throwable e) {
                // Catching Throwable keeps any failure inside this task from escaping to the
                // thread pool; the error is logged instead.
                Logger.error(logTag, decodeStr("").intern(), e);
            }
        }

        private Context getContext() {
            return AppContextProvider.getContext();
        }

        /**
         * Returns false for an empty key; otherwise true when event.a() equals any one of the 21
         * compared strings. It compares event.a() rather than the parameter, and run() passes
         * event.a(), so the two agree.
         */
        private boolean isKeyPresent(String key) {
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            return !(!decodeStr("").intern().equals(event.a()) && !decodeStr("").intern().equals(event.a()) && !decodeStr("").intern().equals(event.a())
                    && !decodeStr("").intern().equals(event.a()) && !decodeStr("").intern().equals(event.a()) && !decodeStr("").intern().equals(event.a())
                    && !decodeStr("").intern().equals(event.a()) && !decodeStr("").intern().equals(event.a()) && !decodeStr("").intern().equals(event.a())
                    && !decodeStr("").intern().equals(event.a()) && !decodeStr("").intern().equals(event.a()) && !decodeStr("").intern().equals(event.a())
                    && !decodeStr("").intern().equals(event.a()) && !decodeStr("").intern().equals(event.a()) && !decodeStr("").intern().equals(event.a())
                    && !decodeStr("").intern().equals(event.a()) && !decodeStr("").intern().equals(event.a()) && !decodeStr("").intern().equals(event.a())
                    && !decodeStr("").intern().equals(event.a()) && !decodeStr("").intern().equals(event.a()) && !decodeStr("").intern().equals(event.a()));
        }

        // Decodes an obfuscated string literal.
        private static String decodeStr(String source) {
            // Same per-position transform as the outer decodeStr, with its own three XOR
            // constants.
            StringBuilder decodeBuilder = new StringBuilder();
            char[] charArray = source.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                switch (i % 4) {
                    case 0:
                        decodeBuilder.append((char) (charArray[i] ^ 0x1d3ef));
                        break;
                    case 1:
                        decodeBuilder.append((char) (charArray[i] ^ 0x566ab4d6));
                        break;
                    case 2:
                        decodeBuilder.append((char) (charArray[i] ^ 0x236b9404));
                        break;
                    default:
                        decodeBuilder.append((char) (~charArray[i]));
                        break;
                }
            }
            return decodeBuilder.toString();
        }
    }
}
