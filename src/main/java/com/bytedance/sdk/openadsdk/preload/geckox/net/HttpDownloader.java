package com.bytedance.sdk.openadsdk.preload.geckox.net;

import h.b.b.a.b.a0;
import h.b.b.a.b.d0;
import h.b.b.a.b.e0;
import h.b.b.a.b.w;
import h.b.b.a.b.z;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferOutputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.IoUtils;

import java.io.BufferedInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpDownloader implements HttpFetcher {
    public a0 client;
    public a0 longTimeoutClient;

    public HttpDownloader() {
        this.client = new a0.b()
                .a(10, TimeUnit.SECONDS)
                .f(10, TimeUnit.SECONDS)
                .c(SslUtils.createSslSocketFactory())
                .b(SslUtils.createHostnameVerifier())
                .h(10, TimeUnit.SECONDS)
                .e();

        this.longTimeoutClient = new a0.b()
                .a(10, TimeUnit.SECONDS)
                .f(30, TimeUnit.SECONDS)
                .c(SslUtils.createSslSocketFactory())
                .b(SslUtils.createHostnameVerifier())
                .h(30, TimeUnit.SECONDS)
                .e();
    }

    @Override
    public HttpResponse request(String url, String params) throws Exception {
        z contentType = z.a(decodeString16("").intern());
        e0 body = e0.b(contentType, params);
        d0 request = new d0.a().e(url).d(body).p();
        h.b.b.a.b.c_2 response = client.c(request).a();
        return new HttpResponse(
                toHeaderMap(response.U()),
                (response.z() == 200) ? response.V().z() : null,
                response.z(),
                response.R());
    }

    @Override
    public void download(String url, long id, BufferOutputStream outputStream) throws Exception {
        BufferedInputStream inputStream = null;
        int statusCode = 0;
        try {
            d0 request = new d0.a()
                    .a().e(url).p();
            h.b.b.a.b.c_2 response = longTimeoutClient.c(request).a();
            statusCode = response.z();
            inputStream = new BufferedInputStream(response.V().x());

            int ReadBytes = 0;
            byte[] data = new byte[2048];
            while ((ReadBytes = inputStream.read(data, 0, data.length)) != -1) {
                outputStream.write(data, 0, ReadBytes);
            }
        } catch (Exception e) {
            // Wrap with the status code and url so the caller can report the failed download
            throw new RuntimeException(decodeString16("").intern() + statusCode + decodeString16("").intern() + url + decodeString16("").intern() + e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    private Map<String, String> toHeaderMap(w headers) {
        if (headers == null) {
            return null;
        }
        Map<String, String> headerMap = new HashMap<>();
        for (String name : headers.g()) {
            headerMap.put(name, headers.c(name));
        }
        return headerMap;
    }

    // Decodes an obfuscated string literal
    private static String decodeString16(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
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
