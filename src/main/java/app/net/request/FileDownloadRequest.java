/*
 * Downloads a URL into a file by streaming the response body into a temporary file next to the
 * target and then renaming it onto the target path. writeBody measures the temp file's current
 * length as a resume offset and checks the response's range headers against it. It then copies the
 * possibly gzip-wrapped body into the temp file in 1 KB chunks, reporting progress as it goes.
 * parseNetworkResponse renames the temp file onto the target, and deliverResponse hands the target
 * file to the listener. The listener is shared across threads under a lock, so cancel() can detach
 * it while progress and delivery read it.
 */
package app.net.request;

import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import app.net.error.AuthError;
import app.net.error.DownloadError;
import app.net.error.RequestError;
import app.net.http.HttpLog;
import app.net.http.HttpRequest;
import app.net.http.HttpResponse;
import app.net.http.HttpResponse.ResponseListener;
import app.net.http.NetworkResponse;
import app.net.http.RetryPolicy;
import app.net.http.ResponseBody;
import app.net.http.Header;
import app.net.util.HeaderUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class FileDownloadRequest extends HttpRequest<File> {

    /**
    * Lock to guard listener as it is cleared on cancel() and read on delivery.
    */
    private final Object lock = new Object();

    /**
     * Cleared only by cancel(); deliverResponse and onProgress copy it to a local under the lock
     * and call it outside the lock, so a cancel after the copy can still let one callback through.
     */
    @GuardedBy("mLock") @Nullable private ResponseListener<File> listener;

    private File targetFile;
    private File tempFile;

    public FileDownloadRequest(
        String targetFile,
        String downloadUrl,
        ResponseListener<File> listener
    ) {
        super(
            downloadUrl,
            listener
        );

        this.listener = listener;

        this.targetFile = new File(targetFile);
        // The temp path is the target path string plus a decoded constant, so both files share a
        // parent directory and the later renameTo stays within that directory.
        this.tempFile = new File(targetFile + decodeText("").intern());

        try {
            if (this.targetFile != null) {
                // Creates any missing parent directories; failures are swallowed, so a missing
                // directory only shows up when the temp file is opened in writeBody.
                if (this.targetFile.getParentFile() !=null && !this.targetFile.getParentFile().exists()) {
                    this.targetFile.getParentFile().mkdirs();
                }
            }
        } catch (Throwable ex) {
        }

        //Set a default timeout of 25secs, for a file download
        setRetryPolicy(new RetryPolicy(25000, 1, 1.0F));
        setShouldCache(false);
    }

    /**
     * Scans the headers in order and returns the first value whose name matches exactly
     * (case-sensitive); returns null for a null response, a null or empty header list, or no
     * match.
     */
    private String getHeaderValue(
        ResponseBody response,
        String key
    ) {
        String resValue = null;

        if (response != null
            && response.getHeaders() != null
            && !response.getHeaders().isEmpty()) {
            for (Header header : response.getHeaders()) {
                if (header != null
                    && TextUtils.equals(header.getName(), key)) {
                    resValue = header.getValue();
                    break;
                }
            }
        }

        return resValue;
    }

    private boolean isGzipEncoded(ResponseBody response) {
        String encoding = getHeaderValue(response,
            decodeText("").intern());

        return TextUtils.equals(encoding, decodeText("").intern());
    }

    /**
     * Treats the response as a resumed partial body if one header equals a fixed value, or failing
     * that, if another header starts with a fixed prefix.
     */
    private boolean supportsRanges(ResponseBody response) {
        String acceptRanges = getHeaderValue(response,
            decodeText("").intern());

        if (TextUtils.equals(acceptRanges,
            decodeText("").intern())) {
            return true;

        }
        String contentRanges = getHeaderValue(response,
            decodeText("").intern());

        return (contentRanges != null
            && contentRanges.startsWith(decodeText("").intern()));
    }

    /**
     * Each delete has its own try, so a failure on the target file does not skip deleting the temp
     * file.
     */
    private void deleteTargetFile() {
        try {
            targetFile.delete();
        } catch (Throwable ignored) {
        }

        try {
            tempFile.delete();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public HttpResponse<File> parseNetworkResponse(NetworkResponse response) {
        // Every failure path (canceled, temp file unreadable or empty, rename refused) deletes
        // both files before returning an error; success carries a null result because
        // deliverResponse substitutes targetFile.
        if (!isCanceled()) {
            if (tempFile.canRead() && tempFile.length() > 0) {
                if (tempFile.renameTo(targetFile)) {
                    return HttpResponse.success(
                        null,
                        HeaderUtil.parseCacheHeaders(response)
                    );
                } else {
                    deleteTargetFile();

                    return HttpResponse.error(new RequestError(decodeText("").intern()));
                }
            } else {
                deleteTargetFile();

                return HttpResponse.error(new RequestError(decodeText("").intern()));
            }
        } else {
            deleteTargetFile();

            return HttpResponse.error(new RequestError(decodeText("").intern()));
        }
    }

    @Override
    public void cancel() {
        super.cancel();

        synchronized (lock) {
            listener = null;
        }
    }

    public byte[] writeBody(ResponseBody body) throws IOException, DownloadError {
        String closeFile = decodeText("").intern();
        String closeStream = decodeText("").intern();
        String closeGzip = decodeText("").intern();
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        // A non-positive length means the size is unknown; it is only logged, and the copy still
        // runs.
        long contentLength = body.getContentLength();

        if (contentLength <= 0) {
            HttpLog.log(decodeText("").intern(), new Object[0]);
        }

        long bytesSkippedOnResume = getTempFile().length();
        long totalBytesRead = bytesSkippedOnResume;
        boolean isResuming = supportsRanges(body);

        if (isResuming) {
            // On a resumed body the reported length covers only the remaining bytes; for example,
            // 400 bytes already in the temp file plus a 600-byte body gives 1000, and the expected
            // range is built from 400 and 999.
            contentLength += bytesSkippedOnResume;
            String contentRanges = getHeaderValue(body,
                decodeText("").intern());

            if (!TextUtils.isEmpty(contentRanges)) {
                String expectedContentRange = decodeText("").intern()
                    + bytesSkippedOnResume
                    + decodeText("").intern()
                    + (contentLength - 1);

                // A header that lacks the expected range text throws an IllegalStateException that
                // is not caught here, so nothing is written.
                if (TextUtils.indexOf(contentRanges, expectedContentRange) == -1) {
                    throw new IllegalStateException(decodeText("").intern()
                        + expectedContentRange
                        + decodeText("").intern()
                        + contentRanges
                        + decodeText("").intern()
                        + getTempFile()
                        + decodeText("").intern());
                }
            }
        }

        // If the target already has exactly the expected length, it is moved to the temp path so
        // the rename in parseNetworkResponse moves it back, and progress is reported as complete
        // without reading the body.
        if (contentLength > 0 && getTargetFile().length() == contentLength) {
            getTargetFile().renameTo(getTempFile());
            onProgress(contentLength, contentLength);

            return null;
        }

        if (getTargetFile() != null && getTargetFile().exists()) {
            getTargetFile().delete();
        }

        // A failure to open or position the file does not stop the download attempt
        try {
            randomAccessFile = new RandomAccessFile(getTempFile(), decodeText("").intern());

            try {
                // Resuming appends after the existing bytes; otherwise the temp file is truncated
                // and the counter reset, so progress starts from 0.
                if (isResuming) {
                    randomAccessFile.seek(bytesSkippedOnResume);
                } else {
                    randomAccessFile.setLength(0);
                    totalBytesRead = 0;
                }
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }

        try {
            inputStream = body.getContent();

            // Wraps the stream for decompression unless the body already supplied a
            // GZIPInputStream.
            if (isGzipEncoded(body)
                && !(inputStream instanceof GZIPInputStream)) {
                inputStream = new GZIPInputStream(inputStream);
            }

            int numBytes;
            byte[] buf = new byte[1024];

            // Reports the starting position first, so a resumed download shows its existing bytes
            // before any new chunk arrives.
            onProgress(totalBytesRead, contentLength);

            // Cancellation is checked after each write, so at most one more 1024-byte chunk lands
            // after cancel(), and the partial data stays in the temp file.
            while ((numBytes = inputStream.read(buf)) != -1) {
                randomAccessFile.write(buf, 0, numBytes);
                totalBytesRead += numBytes;
                onProgress(totalBytesRead, contentLength);

                if (isCanceled()) {
                    break;
                }
            }
        } catch (Throwable e) {
            // Any throwable during the copy is logged and rethrown as a DownloadError carrying its
            // string form.
            HttpLog.error(decodeText("").intern());
            throw new DownloadError(String.valueOf(e));
        } finally {
            // Stream and file are closed in this order, each in its own try, with close failures
            // logged under the labels prepared at the top.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable ignored) {
                    HttpLog.error(closeGzip);
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable ignored) {
                    HttpLog.error(closeStream);
                }
            }

            try {
                randomAccessFile.close();
            } catch (Throwable e) {
                HttpLog.error(closeFile);
            }
        }

        return null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthError {
        final Map<String, String> headers = new HashMap<>();
        // The value embeds the temp file's current length, the same measure writeBody uses as its
        // resume offset; a 400-byte temp file puts 400 into the value.
        String rangeHeader = decodeText("").intern()
            + tempFile.length()
            + decodeText("").intern();

        headers.put(decodeText("").intern(), rangeHeader);
        // A second fixed header whose name and value are both decoded constants.
        headers.put(decodeText("").intern(), decodeText("").intern());

        return headers;
    }

    @Override
    public Priority getPriority() {
        // Always requests NORMAL priority.
        return Priority.NORMAL;
    }

    public File getTargetFile() {

        return targetFile;
    }

    public File getTempFile() {

        return tempFile;
    }

    @Override
    public void deliverResponse(HttpResponse<File> response) {
        ResponseListener<File> listener;

        synchronized (lock) {
            listener = this.listener;

        }

        // Delivers targetFile with the response's cache entry and ignores the response's own
        // result; nothing is delivered once cancel() has cleared the listener.
        if (listener != null) {
            listener.onResponse(
                HttpResponse.success(
                    targetFile,
                    response.cacheEntry
                )
            );
        }
    }

    // ------------------------------------------------------------
    //
    // On progress
    //
    // ------------------------------------------------------------

    @Override
    public void onProgress(long current, long total) {
        ResponseListener<File> listener;

        synchronized (lock) {
            listener = this.listener;

        }

        // Only listeners that implement ProgressListener receive progress; a plain
        // ResponseListener gets just the final response.
        if (listener instanceof ProgressListener) {
            ((ProgressListener) listener).onProgress(current, total);
        }
    }

    /**
     * A listener type that opts into byte counts during the copy; totalLength is non-positive when
     * the size is unknown.
     */
    public interface ProgressListener extends ResponseListener<File> {
        void onProgress(long currentLength, long totalLength);
    }

    // Decodes an obfuscated string literal
    private static String decodeText(String text) {
        // Each character is XORed with one of three keys chosen by its index mod 4, and every
        // fourth character is bitwise complemented; the cast to char keeps only the low 16 bits of
        // each key.
        StringBuilder result = new StringBuilder();
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x41890));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x5865829f));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x77f4043b));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }

        return result.toString();
    }
}
