package com.bytedance.sdk.openadsdk.multipro;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bytedance.sdk.openadsdk.cache.CacheEntry;
import com.bytedance.sdk.openadsdk.cache.MultiProcessCacheWorker;
import com.bytedance.sdk.openadsdk.multipro.cache.SharedPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTMultiProviderTest {
    /** A value put through SharedPrefs (the app's start gave it its context) is read back through the manifest's provider. */
    @Test
    public void preferenceWrittenThroughSharedPrefsIsReadBack() {
        SharedPrefs.putString("ad_prefs", "splash_time", "1700000000");
        assertEquals("1700000000", SharedPrefs.getString("ad_prefs", "splash_time", null));
    }

    /** Records the URIs a sub-process sends (in place of the main process's provider). */
    public static class RecordingProvider extends ContentProvider {
        static final List<Uri> uris = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { uris.add(uri); return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A sub-process's event worker sends each event, encoded into the URI, to the main process's provider. */
    @Test
    public void subProcessEventIsSentThroughTheProvider() throws Exception {
        Robolectric.setupContentProvider(RecordingProvider.class, MultiProcessConfig.AUTHORITY);
        RecordingProvider.uris.clear();
        MultiProcessCacheWorker worker = new MultiProcessCacheWorker();
        CacheEntry entry = new CacheEntry("e1", new JSONObject().put("n", 1));
        worker.enqueue(entry); // before start: nothing is sent
        worker.start();
        worker.enqueue(entry);

        assertEquals(2, RecordingProvider.uris.size()); // the start notice, then the event
        String path = RecordingProvider.uris.get(1).getPath();
        assertEquals(entry.toJson(), MultiProcessCodec.decode(path.substring(1)));
    }
}
