/*
 * Declares the two outcomes a request's caller is told about, success with its response or failure
 * with the thrown exception, each paired with the HttpRequest that produced it.
 */
package app.net.listener;

import app.net.http.HttpRequest;
import app.net.http.HttpResponse;

public interface RequestCallback {

    void onSuccess(HttpRequest request, HttpResponse response);

    void onError(HttpRequest request, Exception error);

    /**
     * Same per-index transform used elsewhere in this package, with its own masks: index mod 4
     * picks an XOR mask, and every fourth char is complemented instead.
     */
    private static String decodeString(String encoded) {
        final StringBuilder letters = new StringBuilder();
        final char[] array = encoded.toCharArray();
        for (int i = 0; i < array.length; i++)
        {
            switch (i % 4)
            {
                case 0:
                    letters.append((char)(array[i] ^ 273108));
                    break;
                case 1:
                    letters.append((char)(array[i] ^ 1483819179));
                    break;
                case 2:
                    letters.append((char)(array[i] ^ -2056168367));
                    break;
                default:
                    letters.append((char)~array[i]);
                    break;
            }

        }

        return letters.toString();
    }
}
