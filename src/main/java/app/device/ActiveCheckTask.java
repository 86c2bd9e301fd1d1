/*
 * One-shot job that reports the device as active to the server. After doWork gets a true answer
 * from NetConfig.verifyWithTimezone, active stays true and nextDueTime returns Long.MAX_VALUE.
 * Until then nextDueTime returns 0 and the short retry intervals apply.
 */
package app.device;

import android.content.Context;

import com.bytedance.embedapplog.AppLog;

import org.json.JSONObject;

public class ActiveCheckTask extends com.bytedance.embedapplog.EngineJob {
    private boolean active;
    private final IdManager config;

    public ActiveCheckTask(Context context, IdManager idManager) {
        super(context);
        this.config = idManager;
    }

    @Override
    public long nextDueTime() {
        return active ? Long.MAX_VALUE : 0;
    }

    @Override
    public long[] retryIntervals() {
        return RegisterJob.shortIntervals;
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }

    @Override
    public boolean doWork() {
        // Without synced ids the request is skipped and the previous value of active is returned.
        if (config.getIdSyncStatus() != 0) {
            final JSONObject data = this.config.getDataIfValid();
            if (data != null) {
                active = NetConfig.verifyWithTimezone(UrlBuilder.buildRequestUrl(this.context, this.config.getDataIfValid(), NetConfig.getUriConfig().getActiveUri(),
                        true, AppLog.getIAppParam()), data);
            } else {
                // Missing device data is logged with no exception, and active keeps its value.
                Logger.logError(null);
            }
        }
        return active;
    }

    @Override
    public String getName() {
        return decodeActiveKey("").intern();
    }

    private static String decodeActiveKey(String string) {
        StringBuilder buf = new StringBuilder();
        char[] charArray = string.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0 : buf.append((char) (charArray[i] ^ 0x42b0c));
                    break;
                case 1 : buf.append((char) (charArray[i] ^ 0x58714961));
                    break;
                case 2 : buf.append((char) (charArray[i] ^ 0x857163ac));
                    break;
                default : buf.append((char) (~charArray[i]));
                    break;
            }
        }
        return buf.toString();
    }
}
