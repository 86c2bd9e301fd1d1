/*
 * Callbacks for the host: the device, install and session ids when they load or the server returns
 * them, and the settings and AB JSON with a changed flag.
 */
package com.bytedance.embedapplog;

import org.json.JSONObject;

// told when ids, settings or AB config arrive
public interface IDataObserver {
    void onIdLoaded(String did, String iid, String ssid);

    void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid, String oldSsid,
            String newSsid);

    void onRemoteConfigGet(boolean changed, JSONObject config);

    void onRemoteAbConfigGet(boolean changed, JSONObject abConfig);
}
