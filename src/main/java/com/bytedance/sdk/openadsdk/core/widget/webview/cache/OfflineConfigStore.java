/*
 * Holds one TemplateInfo in a static field, copies it to and from a JSON file in
 * ResourceCacheManager's cache directory, and answers resource lookups and version checks against
 * it. loadFromFile parses the file and replaces the field only when parsing yields a non-null
 * config. saveToFile writes the field's JSON through a temporary file. deleteCache removes that
 * file and one file per item, then clears the field. getConfig and setConfig synchronize on the
 * class, but the other methods read and write the field without that lock. File names, encodings,
 * log tags and messages all come from decodeString.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.config.TemplateInfo;
import com.bytedance.sdk.openadsdk.utils.DigestUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class OfflineConfigStore {

    /**
     * Null until loaded or set; setConfig accepts only configs whose isValid is true, while
     * loadFromFile accepts any non-null parse result.
     */
    private static TemplateInfo configCache;

    public static void loadFromFile() {
        String tag = decodeString("").intern();
        InputStream in = null;
        try {
            File cacheDir = ResourceCacheManager.getCacheDir2();
            String targetName = decodeString("").intern();
            File targetFile = new File(cacheDir, targetName);
            long length = targetFile.length();
            // length() is checked first and yields 0 for a missing file, so an absent or empty
            // file only logs; the buffer is then sized from the length cast to int.
            if (length > 0 && targetFile.exists() && targetFile.isFile()) {
                byte[] buffer = new byte[(int) length];
                in = new FileInputStream(targetFile);
                in.read(buffer);
                String encoding = decodeString("").intern();
                // The bytes are decoded with the charset name that decodeString returns, matching
                // the one saveToFile encodes with.
                String content = new String(buffer, encoding);
                // If the text is not valid JSON the constructor throws, the catch below logs it,
                // and configCache keeps its previous value.
                TemplateInfo config = TemplateInfo.fromJson(new JSONObject(content));
                if (config != null) {
                    configCache = config;
                    String some = decodeString("").intern()
                            + configCache.getTemplateName();
                    Logger.info(tag, some);
                }
            } else {
                String msg = decodeString("").intern();
                Logger.info(tag, msg);
            }
        } catch (Throwable e) {
            Logger.error(tag, decodeString("").intern(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public synchronized static TemplateInfo getConfig() {
        return configCache;
    }

    public static void saveToFile() {
        // The field is read once into a local, so every later step works on one object even if
        // deleteCache or setConfig changes the field meanwhile.
        TemplateInfo config = configCache;
        String tag = decodeString("").intern();
        if (config == null) {
            String msg = decodeString("").intern();
            Logger.info(tag, msg);
            return;
        }
        String configText = config.toJson();
        // A null config or one whose JSON text is empty is only logged, and any file already on
        // disk is left untouched.
        if (TextUtils.isEmpty(configText)) {
            String some = decodeString("").intern();
            Logger.info(tag, some);
            return;
        }
        File cacheDir = ResourceCacheManager.getCacheDir2();
        String targetName = decodeString("").intern();
        File targetFile = new File(cacheDir, targetName);
        // The temporary path is the target path plus a suffix; a temporary file left over from an
        // earlier run is deleted first so the new write starts from an empty file.
        File tempFile = new File(targetFile + decodeString("").intern());
        if (tempFile.exists()) {
            tempFile.delete();
        }
        FileOutputStream out = null;
        try {
            // Write to a temporary file first, then replace the target file with it.
            out = new FileOutputStream(tempFile);
            String encoding = decodeString("").intern();
            byte[] raw = configText.getBytes(encoding);
            out.write(raw);
            // The old target is removed before the rename, so the new content takes the target's
            // name only after it has been fully written.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            tempFile.renameTo(targetFile);
        } catch (Throwable e) {
            String msg = decodeString("").intern();
            Logger.error(tag, msg, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 删除配置
     */
    public static void deleteCache() {
        // Returns without deleting anything when no config is cached, because the item list that
        // names the resource files comes from that config.
        TemplateInfo config = getConfig();
        if (config == null) {
            return;
        }
        File cacheDir = ResourceCacheManager.getCacheDir2();
        try {
            String targetName = decodeString("").intern();
            File targetFile = new File(cacheDir, targetName);
            targetFile.delete();
        } catch (Throwable ignored) {
        }
        // Each item's file name is the DigestUtils digest of its key; a failure on one item is
        // swallowed so the remaining files are still attempted.
        if (config.getItems() != null) {
            for (TemplateInfo.TemplateItem item : config.getItems()) {
                try {
                    String name = DigestUtils.digest(item.getKey());
                    File targetFile = new File(cacheDir, name);
                    targetFile.delete();
                } catch (Throwable ignored) {
                }
            }
        }
        configCache = null;
    }

    // Compares the given version segment by segment with the stored template version.
    public static boolean isNewerThanStored(String remoteVersion) {
        String splitRegex = decodeString("").intern();
        try {
            // With no stored config or an empty stored name, any remote version counts as newer,
            // which lets the first download go ahead.
            if (getConfig() == null || TextUtils.isEmpty(getConfig().getTemplateName())) {
                return true;
            }
            if (TextUtils.isEmpty(remoteVersion)) {
                return false;
            }
            String storedVersion = getConfig().getTemplateName();
            String[] remoteVersions = remoteVersion.split(splitRegex);
            String[] storedVersions = storedVersion.split(splitRegex);
            int minLen = Math.min(remoteVersions.length, storedVersions.length);
            for (int i = 0; i < minLen; i++) {
                // A longer segment wins before any character comparison, so numeric segments
                // compare by value: remote "10" against stored "9" gives diff 1 and returns true.
                int diff = remoteVersions[i].length() - storedVersions[i].length();
                if (diff != 0) {
                    return diff > 0;
                }
                // Segments of equal length fall back to lexicographic order: "3" against "2"
                // returns true.
                diff = remoteVersions[i].compareTo(storedVersions[i]);
                if (diff > 0) {
                    return true;
                }
                if (diff < 0) {
                    return false;
                }
                // When every shared segment is equal, the remote is newer only if it has more
                // segments: remote segments [1,2,1] against stored [1,2] returns true, and equal
                // segment lists return false.
                if (i == minLen - 1) {
                    return remoteVersions.length > storedVersions.length;
                }
            }
        } catch (Throwable ignored) {
        }
        // Also reached when an exception is thrown or when either split yields no segments, so the
        // loop never runs.
        return false;
    }

    public static synchronized void setConfig(TemplateInfo config) {
        // A null or invalid config is ignored and the previous value stays.
        if (config != null && config.isValid()) {
            configCache = config;
        }
    }

    /**
     * Linear scan returning the first item whose key equals the given key; returns null for an
     * empty key, no config, no items, or an invalid config.
     */
    public static TemplateInfo.TemplateItem findResource(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (getConfig() != null && getConfig().getItems() != null && getConfig().isValid()) {
            for (TemplateInfo.TemplateItem item : getConfig().getItems()) {
                if (item.getKey() != null && item.getKey().equals(key)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Each char is XORed with one of three constants chosen by its position mod 4, and every
     * fourth char is bitwise-complemented; the cast to char keeps only the low 16 bits of each
     * result.
     */
    private static String decodeString(String enc) {
        StringBuilder out = new StringBuilder();
        char[] data = enc.toCharArray();

        for (int i = 0; i < data.length; i++) {
            switch (i % 4) {
                case 0:
                    out.append((char) (data[i] ^ 0x3c744));
                    break;
                case 1:
                    out.append((char) (data[i] ^ 0x5848e69f));
                    break;
                case 2:
                    out.append((char) (data[i] ^ 0x10046a2c));
                    break;
                default:
                    out.append((char) ~data[i]);
            }
        }

        return out.toString();
    }
}
