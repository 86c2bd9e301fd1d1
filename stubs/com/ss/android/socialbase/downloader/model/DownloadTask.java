// Stand-in for the ad SDK's download library (not served): one download (id, source, target file, app package).
package com.ss.android.socialbase.downloader.model;

import java.io.File;

public class DownloadTask {
    public final long id;
    public final String url;
    public final String packageName;
    public final File file;

    public DownloadTask(long id, String url, String packageName, File file) {
        this.id = id;
        this.url = url;
        this.packageName = packageName;
        this.file = file;
    }

    public String getPackageName() {
        return packageName;
    }
}
