package app.net.request;

import androidx.annotation.Nullable;

import app.net.http.HttpResponse;
import app.net.http.NetworkResponse;
import app.net.util.HeaderUtil;
import app.net.error.ParseError;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * A request for posting a JSON object as its body to a url and calling a listener
 * with the String response
 *
 */
public class JsonBodyRequest extends BodyRequest<String> {

    /**
     * Constructor which accepts separate url and body objects
     * @param method the http method to use
     * @param url URL of the request
     * @param jsonRequest A {@link JSONObject} to post with the request. Null indicates none
     * @param listener Listener to receive the String response
     */
    public JsonBodyRequest(int method, String url, @Nullable JSONObject jsonRequest,
            @Nullable HttpResponse.ResponseListener<String> listener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener);
    }

    @Override
    public HttpResponse<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                new String(response.data,
                        HeaderUtil.parseCharset(response.headers, decodeString("").intern()));
            return HttpResponse.success(jsonString,
                    HeaderUtil.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return HttpResponse.error(new ParseError(e));
        }
    }

    private static String decodeString(String encoded) {
        final StringBuilder letters = new StringBuilder();
        final char[] array = encoded.toCharArray();
        for (int i = 0; i < array.length; i++)
        {
            switch (i % 4)
            {
                case 0:
                    letters.append((char)(array[i] ^ 255751));
                    break;
                case 1:
                    letters.append((char)(array[i] ^ 1482037633));
                    break;
                case 2:
                    letters.append((char)(array[i] ^ 1124054175));
                    break;
                default:
                    letters.append((char)~array[i]);
                    break;
            }

        }

        return letters.toString();
    }
}
