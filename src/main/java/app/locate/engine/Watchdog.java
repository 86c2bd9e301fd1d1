package app.locate.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import c.t.maploc.lite.tsa.CellSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

// Consumer thread — pops tasks from taskQueue, sends them, decompresses the
// responses and forwards results back to the handler.
public final class Watchdog implements Runnable {

    public final CellSource host;

    // Pending tasks, at most 3
    public final LinkedBlockingQueue taskQueue = new LinkedBlockingQueue(3);

    // Whether the worker thread is running
    public volatile boolean running;

    // Receives results; cleared on stop
    public volatile Handler handler;

    // Reset together with lastOfferTime
    public long lastStartTime;

    // Time the last task was accepted by the queue
    public long lastOfferTime;

    public Watchdog(CellSource host2) {
        this.host = host2;
        this.running = false;
    }

    // Build tag string for the given transport type
    public static String makeTag(int type) {
        String accumulated = decode("").intern();
        accumulated += decode("").intern();
        accumulated += decode("").intern();
        accumulated += decode("").intern();
        accumulated += type;
        return accumulated;
    }

    // Put the task back on the queue when processing fails
    private void requeue(LocateTask task) {
        if (task != null) {
            LocateTask.consumeRetry(task);

            // Determine whether a task with the same kind is already queued
            boolean existsSameKind = false;
            Iterator it = taskQueue.iterator();
            while (it.hasNext()) {
                LocateTask pending = (LocateTask) it.next();
                if (LocateTask.getKind(pending) == LocateTask.getKind(task)) {
                    existsSameKind = true;
                    break;
                }
            }

            // Requeue only while retries remain and no task of the same kind is pending
            if (LocateTask.getRetryCount(task) > 0 && !existsSameKind) {
                StringBuilder sb = new StringBuilder(decode("").intern());
                sb.append(LocateTask.getRetryCount(task));
                taskQueue.offer(task);
            }
        }
    }

    // Reset both timestamps
    private void resetTimes() {
        lastStartTime = 0L;
        lastOfferTime = 0L;
    }

    // Deflate the input; null only for null input
    public static byte[] compress(byte[] input) {
        byte[] compressed = null;
        if (input != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(out);

            try {
                deflater.write(input, 0, input.length);
                deflater.finish();
                deflater.flush();
            } catch (Throwable e) {

            }
            try {
                deflater.close();
            } catch (Throwable e) {

            }
            compressed = out.toByteArray();
        }

        return compressed;
    }

    // Decompress a compressed response, returning null on any failure
    private static byte[] inflate(byte[] input) {
        byte[] result = null;
        if (input != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(input);
            InflaterInputStream inflater = new InflaterInputStream(bais);
            byte[] out = new byte[0];
            byte[] buffer = new byte[1024];
            int totalRead = 0;
            try {
                int bytesRead;
                do {
                    bytesRead = inflater.read(buffer);
                    if (bytesRead > 0) {
                        // Incrementally merge the decompressed slice
                        totalRead += bytesRead;
                        byte[] merged = new byte[totalRead];
                        System.arraycopy(out, 0, merged, 0, out.length);
                        System.arraycopy(buffer, 0, merged, out.length, bytesRead);
                        out = merged;
                    }
                } while (bytesRead > 0);
                bais.close();
                inflater.close();
            } catch (Exception e) {
                return result;
            }
            result = out;
        }
        return result;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x397bc));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5839df3d));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xdb2e8fab));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Stop the worker thread
     */
    public final void stop() {
        if (running) {
            running = false;

            // Clear stale tasks first, then inject the stop sentinel
            taskQueue.clear();
            taskQueue.offer(LocateTask.STOP_TASK);

            // Release handler reference
            handler = null;

            resetTimes();
        }
    }

    /**
     * Worker thread main loop
     */
    @Override
    public final void run() {
        // String constants
        String keyResult = decode("").intern();
        String keyData = decode("").intern();
        String tagSep = decode("").intern();

        LinkedBlockingQueue queue = taskQueue;
        while (running) {
            long startTime = 0;
            long elapsed = 0;
            LocateTask task = null;
            try {
                // Block until task arrives
                task = (LocateTask) queue.take();
                // On stop sentinel, exit
                if (LocateTask.STOP_TASK == task) {
                    return;
                }

                StringBuilder requestLog = new StringBuilder(decode("").intern());
                requestLog.append(task.payloadText);

                startTime = System.currentTimeMillis();
                Bundle responseBundle = GeoLocation.postBytes(host.serverUrl + LocateTask.getKey(task), LocateTask.getData(task));
                byte[] responseBytes = responseBundle.getByteArray(keyData);
                if (LocateTask.getKind(task) == 1 && responseBytes != null) {
                    responseBytes = inflate(responseBytes);
                }
                String keyCharset = decode("").intern();
                String emptyResponse = decode("").intern();
                String responseStr = responseBytes != null
                        ? new String(responseBytes, responseBundle.getString(keyCharset))
                        : emptyResponse;

                // Remove encoding and byte data, stash result string
                responseBundle.remove(keyCharset);
                responseBundle.remove(keyData);
                responseBundle.putString(keyResult, responseStr);

                responseStr = responseBundle.getString(keyResult);
                elapsed = System.currentTimeMillis() - startTime;
                StringBuilder successLog = new StringBuilder(tagSep).append(elapsed);
                successLog.append(decode("").intern()).append(responseStr);

                task.completedAt = startTime;

                if (1 == LocateTask.getKind(task)) {
                    // An empty result counts as a failed request
                    if (emptyResponse.equals(responseStr)) {
                        throw new IOException(decode("").intern());
                    }

                    // Pass the result to the handler
                    if (handler != null) {
                        Message msg = handler.obtainMessage(2003);
                        Pair msgPair = Pair.create(responseStr, task);
                        msg.arg1 = (int) elapsed;
                        msg.obj = msgPair;
                        msg.sendToTarget();
                    }
                }
            } catch (InterruptedException e) {

            } catch (IOException ioError) {
                long failedElapsed = System.currentTimeMillis() - startTime;
                StringBuilder failureLog = new StringBuilder(tagSep);
                failureLog.append(failedElapsed);
                failureLog.append(decode("").intern());

                // Handle failed fetch
                requeue(task);

                // Report failure
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(2004, 0L);
                }
            } catch (Throwable t) {
                // Any other error skips the task
            }
        }
    }
}
