/*
 * Performs the network calls for this package: request POSTs a string body with the short-timeout
 * client and returns headers, status and message, plus the body text only on HTTP 200, while
 * download streams a GET response into a caller-supplied BufferOutputStream using the
 * longer-timeout client. Both clients get their TLS socket factory and hostname verifier from
 * SslUtils. Any download failure, including a non-200 status, reaches the caller as a
 * RuntimeException whose message carries the last status code and the URL.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.net;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferOutputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.IoUtils;

import java.io.BufferedInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpDownloader implements HttpFetcher {
    /**
     * Used by request, with 10-second connect, read and write timeouts.
     */
    public OkHttpClient client;
    /**
     * Used by download; read and write timeouts are 30 seconds, while connect stays at 10.
     */
    public OkHttpClient longTimeoutClient;

    public HttpDownloader() {
        this.client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .sslSocketFactory(SslUtils.createSslSocketFactory())
                .hostnameVerifier(SslUtils.createHostnameVerifier())
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        this.longTimeoutClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .sslSocketFactory(SslUtils.createSslSocketFactory())
                .hostnameVerifier(SslUtils.createHostnameVerifier())
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public HttpResponse request(String url, String params) throws Exception {
        MediaType contentType = MediaType.parse(decodeString16("").intern());
        RequestBody body = RequestBody.create(contentType, params);
        Request request = new Request.Builder().url(url).post(body).build();
        // execute blocks the calling thread until the response headers arrive or a timeout or
        // network error throws.
        okhttp3.Response response = client.newCall(request).execute();
        // The body is read only on a 200; for any other status body is null, so callers must check
        // statusCode before using it.
        return new HttpResponse(
                toHeaderMap(response.headers()),
                (response.code() == 200) ? response.body().string() : null,
                response.code(),
                response.message());
    }

    @Override
    public void download(String url, long id, BufferOutputStream outputStream) throws Exception {
        BufferedInputStream inputStream = null;
        // Starts at 0 so a failure before any response arrives is reported with status 0.
        int statusCode = 0;
        try {
            Request request = new Request.Builder()
                    .get().url(url).build();
            okhttp3.Response response = longTimeoutClient.newCall(request).execute();
            statusCode = response.code();
            // Turning a non-200 into an IOException sends it through the same wrapping catch as
            // network errors.
            if (statusCode != 200) {
                throw new java.io.IOException("http status " + statusCode);
            }
            inputStream = new BufferedInputStream(response.body().byteStream());

            int ReadBytes = 0;
            // Copies in 2048-byte chunks until read returns -1; a short read writes only ReadBytes
            // bytes, e.g. a final 500-byte read writes data[0..499].
            byte[] data = new byte[2048];
            while ((ReadBytes = inputStream.read(data, 0, data.length)) != -1) {
                outputStream.write(data, 0, ReadBytes);
            }
        } catch (Exception e) {
            // Wrap with the status code and url so the caller can report the failed download
            throw new RuntimeException(decodeString16("").intern() + statusCode + decodeString16("").intern() + url + decodeString16("").intern() + e.getMessage(), e);
        } finally {
            // Runs on success and on failure; inputStream is still null when the failure came
            // before the body stream was opened.
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Builds a map with one value per header name; Headers.get returns the last value for a
     * repeated name, so earlier duplicates are lost. A null argument yields null rather than an
     * empty map.
     */
    private Map<String, String> toHeaderMap(Headers headers) {
        if (headers == null) {
            return null;
        }
        Map<String, String> headerMap = new HashMap<>();
        for (String name : headers.names()) {
            headerMap.put(name, headers.get(name));
        }
        return headerMap;
    }

    // Decodes an obfuscated string literal
    private static String decodeString16(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        // Applies one of four transforms by index modulo 4: positions 0 to 2 XOR the char with a
        // fixed key, and the cast keeps only the low 16 bits, while position 3 takes the bitwise
        // complement; the output has the same length as the input.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x4B7D6));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x59C63ABC));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0x6DB0ECAF));
                    break;
                default:
                    decoded.append((char) (~chars[i]));
                    break;
            }
        }
        return decoded.toString();
    }
}
