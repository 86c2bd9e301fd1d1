/*
 * Builds a URL by appending encoded key=value pairs, starting with ? or & depending on whether a
 * query is already there.
 */
package app.net.util;

import android.net.Uri;

/** Appends query parameters to a URL. */
public class ParamsBuilder {
    private final StringBuilder url;
    private boolean hasQuery;

    public ParamsBuilder(String url) {
        this.url = new StringBuilder(url);
        this.hasQuery = url.indexOf('?') >= 0;
    }

    private ParamsBuilder add(String key, String value) {
        url.append(hasQuery ? '&' : '?').append(Uri.encode(key)).append('=').append(value == null ? "" : Uri.encode(value));
        hasQuery = true;
        return this;
    }

    public ParamsBuilder addString(String key, String value) {
        return add(key, value);
    }

    public ParamsBuilder addInt(String key, int value) {
        return add(key, String.valueOf(value));
    }

    public ParamsBuilder addDouble(String key, double value) {
        return add(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
