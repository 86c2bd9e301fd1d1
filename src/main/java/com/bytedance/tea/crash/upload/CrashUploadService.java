package com.bytedance.tea.crash.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.tea.crash.storage.LogFileProcessor;

/**
 * Sends the stored reports of the log folder (runs in its own process, see the manifest).
 */
public class CrashUploadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new LogFileProcessor(CrashUploadService.this).process(true);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
