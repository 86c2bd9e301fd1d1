package app.device;

import org.json.JSONException;
import org.json.JSONObject;

// one part of the device header; IdManager runs each until it has loaded
public abstract class IdLoader {
    // loaded (or not needed again)
    boolean enabled;
    // loads again on every refresh
    boolean external;
    // may fail without making the header invalid
    final boolean secure;
    // loads again in a sub process
    final boolean reloadInSubProcess;

    protected IdLoader(boolean secure, boolean reloadInSubProcess) {
        this(secure, reloadInSubProcess, false);
    }

    protected IdLoader(boolean secure, boolean reloadInSubProcess, boolean external) {
        this.secure = secure;
        this.reloadInSubProcess = reloadInSubProcess;
        this.external = external;
    }

    // puts this loader's fields into the header; true when done
    protected abstract boolean parseConfig(JSONObject info) throws JSONException;
}
