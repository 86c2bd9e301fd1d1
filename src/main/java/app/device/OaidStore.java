package app.device;

import android.content.SharedPreferences;

// the OAID kept in the settings prefs
final class OaidStore {
    static String read(SharedPreferences sp) {
        return sp.getString(ClientInfo.class.getSimpleName(), null);
    }
}
