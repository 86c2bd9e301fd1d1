/*
 * Downloads a video over HTTP on a pool thread into a temporary file, then renames it to the cache
 * file once the whole body has been read. A static set of file names, locked by synchronizing on
 * the set itself, keeps two downloads of the same name from running at once. Callers only call
 * download(), which returns early if the cache file exists, VideoCacheChecker already has an
 * entry, or the name is already being downloaded. The temp file is deleted whenever the copy
 * fails, the response is unsuccessful, or a cache entry appears in the meantime.
 */
package com.bytedance.sdk.openadsdk.core.video.download.cache;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.video.download.VideoCacheChecker;
import com.bytedance.sdk.openadsdk.core.video.download.storage.VideoCacheFiles;
import com.bytedance.sdk.openadsdk.executor.PriorityRunnable;
import com.bytedance.sdk.openadsdk.executor.ThreadPool;
import com.bytedance.sdk.openadsdk.utils.Logger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

public class VideoDownloader {
    private String url;
    /**
     * Appended as decimal digits to the value of the single request header that download() sets.
     */
    private long size;
    private Context context;
    private String fileName;

    // file names whose download is currently running
    private static final HashSet<String> downloading = new HashSet<>();

    public VideoDownloader(Context context, String url, String fileName, long size) {
        this.context = context;
        this.size = size;
        this.url = url;
        this.fileName = fileName;
    }

    /**
     * Checks only the final cache file, not the temp file, so a download still in progress is
     * caught by the set check in download() instead.
     */
    public boolean isFileCached() {
        File file = VideoCacheFiles.getCacheFile(context, fileName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns without queuing any work when the file is already cached or claimed. Otherwise it
     * claims fileName and hands the network work to ThreadPool, so the caller never blocks.
     */
    public void download() {
        if (isFileCached()) {
            Logger.info(decodeXorTextA("").intern(), decodeXorTextA("").intern());
            return;
        }

        // The check and the add run under one lock, so two threads downloading the same name
        // cannot both pass the contains test.
        synchronized (downloading) {
            if (VideoCacheChecker.findCache(fileName) != null || downloading.contains(fileName)) {
                Logger.info(decodeXorTextA("").intern(), decodeXorTextA("").intern());
                return;
            }
            downloading.add(fileName);
        }


        ThreadPool.execute(new PriorityRunnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request.Builder builder = new Request.Builder();
                // The header value is a fixed text followed by size; for example, size 1024 adds
                // the characters 1024 to its end.
                Request request = builder.header(decodeXorTextRunnable("").intern(),
                        decodeXorTextRunnable("").intern() + size).url(url).get().build();
                Call response = client.newCall(request);
                // Bytes are written to a temp file rather than the cache file, so isFileCached()
                // never sees a partial download.
                File localFile = VideoCacheFiles.getTempFile(context, fileName);
                ResponseBody body = null;
                InputStream content = null;
                FileOutputStream fileOutputStream = null;
                boolean complete = false;

                try {
                    Response result = response.execute();
                    body = result.body();
                    // An unsuccessful response leaves content null. That skips the copy and leaves
                    // complete false, so the finally block deletes the temp file.
                    content = result.isSuccessful() ? body.byteStream() : null;

                    if (content != null) {
                        if (localFile.exists()) {
                            localFile.delete();
                        }
                        fileOutputStream = new FileOutputStream(localFile);
                        // Reads in 16 KiB chunks until read returns -1 at the end of the stream.
                        // complete becomes true only after the last write and the flush, so an
                        // IOException partway through leaves it false.
                        final byte[] buffer = new byte[16 * 1024];
                        int count = -1;
                        while ((count = content.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                        fileOutputStream.flush();
                        complete = true;
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (content != null) {
                            content.close();
                        }
                        if (body != null) {
                            body.close();
                        }
                        // Synchronizes on the same set object that download() locks. The name is
                        // removed before the rename, so a later download() call can claim it
                        // again.
                        synchronized (getDownloading()) {
                            getDownloading().remove(fileName);
                        }
                        // Renames only if the copy finished and VideoCacheChecker still has no
                        // entry for the name. If the rename fails, or in any other case, the temp
                        // file is deleted.
                        if (complete && VideoCacheChecker.findCache(fileName) == null) {
                            if (!localFile.renameTo(VideoCacheFiles.getCacheFile(context, fileName))) {
                                localFile.delete();
                            }
                            Logger.info(decodeXorTextRunnable("").intern(),
                                    decodeXorTextRunnable("").intern() + fileName);
                        } else {
                            localFile.delete();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Works the same way as the other decoders in the document, using its own three XOR
            // constants for indexes 0 to 2 modulo 4 and bitwise complement for index 3.
            private static String decodeXorTextRunnable(String encoded) {
                StringBuilder sb = new StringBuilder();
                char[] chars = encoded.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            sb.append((char) (chars[i] ^ 0x3d69e));
                            break;
                        case 1:
                            sb.append((char) (chars[i] ^ 0x58544082));
                            break;
                        case 2:
                            sb.append((char) (chars[i] ^ 0x1d586ff5));
                            break;
                        default:
                            sb.append((char) ~chars[i]);
                            break;
                    }
                }
                return sb.toString();
            }
        });
    }

    /**
     * Returns the shared set itself, not a copy, and as a raw type. Any caller that changes it
     * must synchronize on it, as download() does.
     */
    public static HashSet getDownloading() {
        return downloading;
    }

    /**
     * Same index-modulo-4 scheme as the other decoders, with its own three XOR constants; indexes
     * of the form 4k+3 are bitwise complemented.
     */
    private static String decodeXorTextA(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x3d4b1));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x58542dc4));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x1d56319e));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
