/*
 * Builds DIDL-Lite style metadata text for a media item and converts durations between
 * milliseconds and a three-field hours, minutes, seconds string. buildMetadata wraps a
 * CellProvider in a jupnp VideoItem with one resource and passes it to toDidlXml, which appends
 * element pieces from decoded format strings. parseDuration and formatDuration are inverse
 * conversions, and logActions writes each action of each service on a source's device to a Logger
 * as a debug line.
 */
package app.diagnostics;

import android.text.TextUtils;

import app.model.CellProvider;
import app.source.ReportSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.util.MimeType;

public class ReportBuilder {

    /**
     * The US locale keeps the formatted date independent of the device locale. The instance is
     * shared across all calls.
     */
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat(xorDecode("").intern(), Locale.US);

    private static String toDidlXml(DIDLObject item) {
        StringBuilder s = new StringBuilder();
        s.append(xorDecode("").intern());
        s.append(String.format(xorDecode("").intern(),
                item.getId(), item.getParentID(), item.isRestricted() ? xorDecode("").intern() : xorDecode("").intern()));
        s.append(String.format(xorDecode("").intern(), item.getTitle()));
        String creator = item.getCreator();
        if (creator != null) {
            String pattern = xorDecode("").intern();
            String replacement = xorDecode("").intern();
            // replaceAll treats both patterns as regular expressions, and both matches get the
            // same replacement. A null creator skips this step.
            creator = creator.replaceAll(pattern, replacement)
                    .replaceAll(xorDecode("").intern(), replacement);
        }
        s.append(String.format(xorDecode("").intern(), creator));
        s.append(String.format(xorDecode("").intern(), item.getClazz().getValue()));
        // Stamps the time the text is built, not any date stored on the item.
        s.append(String.format(xorDecode("").intern(), dateFormat.format(new Date())));
        Res res = item.getFirstResource();
        // The resource element is written only when the item has a first resource. Otherwise only
        // the closing pieces are appended.
        if (res != null) {
            String protocolText = "";
            ProtocolInfo protocolInfo = res.getProtocolInfo();
            if (protocolInfo != null) {
                protocolText = String.format(xorDecode("").intern(), protocolInfo.getProtocol(), protocolInfo.getNetwork(), protocolInfo.getContentFormat(), protocolInfo.getAdditionalInfo());
            }
            String resolution = "";
            // Missing resolution or duration becomes an empty string, so the format below always
            // receives three arguments.
            if (!TextUtils.isEmpty(res.getResolution())) {
                resolution = String.format(xorDecode("").intern(), res.getResolution());
            }
            String durationText = "";
            if (!TextUtils.isEmpty(res.getDuration())) {
                durationText = String.format(xorDecode("").intern(), res.getDuration());
            }
            s.append(String.format(xorDecode("").intern(), protocolText, resolution, durationText));
            // The resource value is appended as-is, with no escaping.
            s.append(res.getValue());
            s.append(xorDecode("").intern());
        }
        s.append(xorDecode("").intern()).append(xorDecode("").intern());
        return s.toString();
    }

    /**
     * Example: tokens "1", "02", "03" give (3600 + 120 + 3) * 1000 = 3723000 ms. Null, empty, or
     * fewer than three tokens returns 0, extra tokens are ignored, and a non-numeric token throws
     * NumberFormatException.
     */
    public static long parseDuration(String duration) {
        if (!TextUtils.isEmpty(duration)) {
            String[] tokens = duration.split(xorDecode("").intern());
            if (tokens.length < 3)
                return 0;
            return (Integer.valueOf(tokens[0]) * 3600 + Integer.valueOf(tokens[1]) * 60 + Integer.valueOf(tokens[2])) * 1000L;
        }
        return 0;
    }

    public static String buildMetadata(CellProvider media) {
        String mimePart = xorDecode("").intern();
        // One decoded string serves as both type and subtype.
        MimeType mimeType = new MimeType(mimePart, mimePart);
        Res res = new Res(mimeType, 0L, media.uri);
        res.setSize(0L);
        // The media duration is in milliseconds and is stored as the formatted string.
        res.setDuration(formatDuration(media.getDuration()));
        VideoItem item = new VideoItem(media.id, xorDecode("").intern(), media.title, xorDecode("").intern(), new Res[]{res});
        item.setDescription(xorDecode("").intern());
        return toDidlXml(item);
    }

    public static String formatDuration(long duration) {
        StringBuilder s = new StringBuilder();
        Formatter formatter = new Formatter(s, Locale.US);
        // Example: 3723000 ms gives 3723 s, so sec is 3. Then 62 min gives min 2, and hours is 1.
        // Leftover milliseconds are dropped, and hours are not wrapped at 24.
        duration /= 1000;
        long sec = duration % 60;
        duration /= 60;
        long min = duration % 60;
        duration /= 60;
        return formatter.format(xorDecode("").intern(), duration, min, sec).toString();
    }

    /**
     * Any parse failure, including null, prints the stack trace and returns 0, so a result of 0
     * does not show whether the input was really "0".
     */
    public static long parseLongOrZero(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Writes one debug line per action, with the device display string, service id and action
     * name. Null service or action arrays are skipped.
     */
    private static void logActions(ReportSource target, Logger log) {
        Service[] services = target.getDevice().findServices();
        if (services != null) {
            for (Service service : services) {
                Action[] actions = service.getActions();
                if (actions != null) {
                    String prefix = target.getDevice().getDisplayString();
                    for (Action action : actions) {
                        log.debug(String.format(xorDecode("").intern(), prefix, service.getServiceId().getId(), action.getName()));
                    }
                }
            }
        }
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(String encoded) {
        // Uses the same per-char scheme as the other helpers with this class's own constants.
        StringBuilder decoded = new StringBuilder();
        char chars[] = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x4eca4));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x59df4e26));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xae35f307));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }

        return decoded.toString();
    }
}
