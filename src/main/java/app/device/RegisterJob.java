/*
 * Runs the device registration as a repeating network job: it posts the current identity header
 * with a timestamp to the register URI and hands the response's device, install and ssid values to
 * IdManager. The next run is counted from IdManager's last register time, and the retry pattern
 * follows its sync status. A run reports success only when a header exists, a response comes back
 * and saveRemoteIds returns true.
 */
package app.device;

import android.content.Context;

import com.bytedance.embedapplog.AppLog;
import com.bytedance.embedapplog.EngineJob;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterJob extends EngineJob {
    public RegisterJob(Context context, IdManager idManager, SessionManager sessionManager) {
        super(context);
        this.idManager = idManager;
        this.sessionManager = sessionManager;
    }

    private IdManager idManager;
    private SessionManager sessionManager;

    @Override
    public long nextDueTime() {
        // 6 hours in the foreground, 12 hours otherwise
        return idManager.getRegisterTime() + (sessionManager.isForeground() ? 21600000 : 43200000);
    }

    @Override
    public long[] retryIntervals() {

        // Status 0, 1 and 2 each choose their own interval array; any other value logs an error
        // and falls back to the short intervals.
        switch (idManager.getIdSyncStatus()) {
            case 0:
                return noIntervals;
            case 1:
                return shortIntervals;
            case 2:
                return longIntervals;
            default: {
                Logger.logError(null);
                return shortIntervals;
            }
        }

    }

    @Override
    public boolean needsNetwork() {
        return true;
    }


    @Override
    public boolean doWork() throws JSONException {
        JSONObject body = new JSONObject();
        // No valid header means nothing to send, so the run logs and returns false without
        // touching the network.
        JSONObject header = idManager.getDataIfValid();
        if (header != null) {
            body.put(decodeString("").intern(), decodeString("").intern());
            body.put(decodeString("").intern(), header);
            body.put(decodeString("").intern(), System.currentTimeMillis());
            JSONObject response = NetConfig.postEncryptedJson(
                UrlBuilder.buildRequestUrl(context, idManager.getDataIfValid(), NetConfig.getUriConfig().getRegisterUri(), true,
                    AppLog.getIAppParam()),
                body);
            if (response != null) {
                // Missing response keys become "", so saveRemoteIds always receives non-null
                // strings and decides on its own whether they count as valid.
                String deviceId = response.optString(decodeString("").intern(), "");
                String installId = response.optString(decodeString("").intern(), "");
                String ssid = response.optString(decodeString("").intern(), "");
                return idManager.saveRemoteIds(response, deviceId, installId, ssid);
            }
        } else {
            Logger.logError(null);
        }
        return false;
    }

    @Override
    public String getName() {
        return decodeString("").intern();
    }

    // Decodes an obfuscated string literal
    private static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i%4) {
                case 0:
                    sb.append((char)(chars[i]^0x0274ec));
                    break;
                case 1:
                    sb.append((char)(chars[i]^0x56ad6c08));
                    break;
                case 2:
                    sb.append((char)(chars[i]^0x7867321e));
                    break;
                default:
                    sb.append((char)(~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

    public static final long[] longIntervals = {};
    private static final long[] noIntervals = {};

    public static final long[] shortIntervals = {};
}
