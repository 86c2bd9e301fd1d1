/*
 * Sends an optional JSON object as the body string and parses a 2xx body into a JSONObject with
 * its cache metadata.
 */
package app.net.request;

import androidx.annotation.Nullable;

import app.net.error.ParseError;
import app.net.http.HttpResponse;
import app.net.http.NetworkResponse;
import app.net.util.HeaderUtil;

import org.json.JSONObject;

/** A request with an optional JSON body whose response is a JSONObject. */
public class JsonRequest extends BodyRequest<JSONObject> {

    public JsonRequest(int method, String url, @Nullable JSONObject jsonRequest,
            @Nullable HttpResponse.ResponseListener<JSONObject> listener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener);
    }

    @Override
    public HttpResponse<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset from Content-Type, defaulting to UTF-8. Null data, an
            // unknown charset or invalid JSON all become a ParseError.
            String json = new String(response.data, HeaderUtil.parseCharset(response.headers, "UTF-8"));
            return HttpResponse.success(new JSONObject(json), HeaderUtil.parseCacheHeaders(response));
        } catch (Exception e) {
            return HttpResponse.error(new ParseError(e));
        }
    }
}
