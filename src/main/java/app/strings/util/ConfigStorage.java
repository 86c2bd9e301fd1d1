/*
 * Keeps one text value per integer kind as a UTF-8 file named config_<kind> in a net_config folder
 * under the app's files directory. read returns null when the file is missing or cannot be read.
 * write puts the whole text into a sibling .tmp file and then renames it onto the target, so a
 * failed write leaves the previous file as it was.
 */
package app.strings.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Config text kept in a file per kind, readable from every process of the app. */
public final class ConfigStorage {
    private ConfigStorage() {
    }

    /**
     * mkdirs does nothing when the folder already exists, so every call may run it. Example: kind
     * 3 resolves to files/net_config/config_3.
     */
    private static File file(Context context, int kind) {
        File dir = new File(context.getFilesDir(), "net_config");
        dir.mkdirs();
        return new File(dir, "config_" + kind);
    }

    public static synchronized String read(Context context, int kind) {
        File f = file(context, kind);
        // Null means no value is stored, which differs from the empty string that write stores for
        // a null value.
        if (!f.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized void write(Context context, int kind, String value) {
        File f = file(context, kind);
        File tmp = new File(f.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            // A null value becomes an empty file, so a later read returns "" and not null.
            out.write((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Returning before the rename keeps the earlier target file untouched when the
            // temporary file cannot be written.
            return;
        }
        tmp.renameTo(f);
    }
}
