/*
 * Static helpers for external storage: recursive delete and size of a directory, a human-readable
 * size string, the parent folder name of a path, free space, and directory creation. getDirSize
 * and formatSize are used together to show a folder's size; createDirs relies on
 * StoragePaths.externalDir, so StoragePaths is initialised on its first call.
 */
package app.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.math.BigDecimal;

/**
 * File and storage helper methods.
 *
 */
public class FileUtils {

    /**
     * Recursively delete the contents of a directory
     * @param fileOrDirectory directory whose contents are deleted
     */
    public static void deleteRecursively(File fileOrDirectory) {
        // listFiles returns null for a plain file or an unreadable directory, which makes the call
        // a no-op; the directory passed in is not itself deleted.
        File[] allContents = fileOrDirectory.listFiles();
        if (allContents != null) {
            for (File file : allContents) {
                if (file.isDirectory()) {
                    deleteRecursively(file);

                    try {
                        file.delete();
                    } catch (Exception e) {
                        // deletion failures are ignored
                    }

                } else {
                    if (file.exists()) {
                        // Recursing on a plain file does nothing, since its listFiles is null;
                        // delete() then removes it. delete() reports failure by returning false,
                        // which is ignored.
                        deleteRecursively(file);

                        try {
                            file.delete();
                        } catch (Exception e) {
                            // deletion failures are ignored
                        }
                    }
                }
            }
        }
    }

    public static String getParentFolderName(String filePath) {
        // For "/a/b/c.txt", path becomes "/a/b" and "b" is returned; a path without any '/' makes
        // lastIndexOf return -1, and substring(0, -1) throws StringIndexOutOfBoundsException.
        String path = filePath.substring(0, filePath.lastIndexOf('/'));
        //获取上一级文件的尾部索引
        int pathLevelIndex = path.lastIndexOf('/');
        //返回上一级文件的文件名
        return path.substring(pathLevelIndex + 1, path.length());
    }


    public static long getDirSize(File dir) {
        long size = 0;
        try {
            File[] files = dir.listFiles();
            // If listFiles returns null, the resulting NullPointerException is caught below and
            // the bytes summed so far are returned.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size += getDirSize(files[i]);
                } else {
                    size += files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String formatSize(double size) {
        // Divides by 1024 per step and stops at the first unit under 1024; e.g. 1536 gives kShow
        // 1.5 and returns "1.50" plus the kilo unit. Below 1024 the raw double is printed with no
        // rounding.
        double kShow = size / 1024;
        if (kShow < 1) {
            return size + decodeString("").intern();
        }
        double mShow = kShow / 1024;
        if (mShow < 1) {
            // Building the BigDecimal from Double.toString keeps the short decimal form before the
            // two-place half-up rounding.
            BigDecimal fileSizeLong = new BigDecimal(Double.toString(kShow));
            return fileSizeLong.setScale(2,
                            BigDecimal.ROUND_HALF_UP).toPlainString() + decodeString("").intern();
        }
        double gShow = mShow / 1024;
        if (gShow < 1) {
            BigDecimal fileSizeLong = new BigDecimal(Double.toString(mShow));
            return fileSizeLong.setScale(2,
                            BigDecimal.ROUND_HALF_UP).toPlainString()
                    + decodeString("").intern();
        }
        double tShow = gShow / 1024;
        if (tShow < 1) {
            BigDecimal fileSizeLong = new BigDecimal(Double.toString(gShow));
            return fileSizeLong.setScale(2,
                            BigDecimal.ROUND_HALF_UP).toPlainString()
                    + decodeString("").intern();
        }
        BigDecimal fileSizeLong = new BigDecimal(tShow);
        return fileSizeLong.setScale(2,
                        BigDecimal.ROUND_HALF_UP).toPlainString() + decodeString("").intern();

    }

    /**
     * @return sdcard getPath
     */
    public static String getExternalStorageDirPath() {
        File extSdDir = null;
        // Returns a path only when the storage state equals a fixed state string; otherwise null.
        boolean sDCardStatus = Environment.getExternalStorageState().equals(
                decodeString("").intern());
        if (sDCardStatus) {
            extSdDir = Environment.getExternalStorageDirectory();
        }
        return extSdDir == null ? null : extSdDir.toString();
    }

    /**
     * Get the available amount of space on the external storage.
     *
     * @return available space, in bytes
     */
    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        // Both values are widened to long before multiplying, so e.g. 1,000,000 blocks of 4096
        // bytes give 4,096,000,000 without int overflow.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static void createDirs(String path) {
        try {
            // The shared external directory is created before the requested one; mkdirs also makes
            // missing parents, and its false result is ignored.
            File file1 = new File(StoragePaths.externalDir);
            if (!file1.exists()) {
                file1.mkdirs();
            }
            File file2 = new File(path);
            if (!file2.exists()) {
                file2.mkdirs();
            }
        } catch (Exception e) {
            String message = "" + e;
            // Exceptions are logged at info level and swallowed, so callers cannot tell whether
            // creation failed.
            Log.i(decodeString("").intern(), message);
        }
    }

    /**
     * Each char is XORed with one of three constants or inverted, chosen by its position modulo 4.
     */
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x3D17B));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x5853C0A7));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x1C04E9A5));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
