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

    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat(xorDecode("").intern(), Locale.US);

    private static String toDidlXml(DIDLObject state) {
        StringBuilder s = new StringBuilder();
        s.append(xorDecode("").intern());
        s.append(String.format(xorDecode("").intern(),
                state.getId(), state.getParentID(), state.isRestricted() ? xorDecode("").intern() : xorDecode("").intern()));
        s.append(String.format(xorDecode("").intern(), state.getTitle()));
        String reason = state.getCreator();
        if (reason != null) {
            String pattern = xorDecode("").intern();
            String replacement = xorDecode("").intern();
            reason = reason.replaceAll(pattern, replacement)
                    .replaceAll(xorDecode("").intern(), replacement);
        }
        s.append(String.format(xorDecode("").intern(), reason));
        s.append(String.format(xorDecode("").intern(), state.getClazz().getValue()));
        s.append(String.format(xorDecode("").intern(), dateFormat.format(new Date())));
        Res pos = state.getFirstResource();
        if (pos != null) {
            String cell = "";
            ProtocolInfo located = pos.getProtocolInfo();
            if (located != null) {
                cell = String.format(xorDecode("").intern(), located.getProtocol(), located.getNetwork(), located.getContentFormat(), located.getAdditionalInfo());
            }
            String eid = "";
            if (!TextUtils.isEmpty(pos.getResolution())) {
                eid = String.format(xorDecode("").intern(), pos.getResolution());
            }
            String wifi = "";
            if (!TextUtils.isEmpty(pos.getDuration())) {
                wifi = String.format(xorDecode("").intern(), pos.getDuration());
            }
            s.append(String.format(xorDecode("").intern(), cell, eid, wifi));
            s.append(pos.getValue());
            s.append(xorDecode("").intern());
        }
        s.append(xorDecode("").intern()).append(xorDecode("").intern());
        return s.toString();
    }

    public static long parseDuration(String duration) {
        if (!TextUtils.isEmpty(duration)) {
            String[] tokens = duration.split(xorDecode("").intern());
            if (tokens.length < 3)
                return 0;
            return (Integer.valueOf(tokens[0]) * 3600 + Integer.valueOf(tokens[1]) * 60 + Integer.valueOf(tokens[2])) * 1000L;
        }
        return 0;
    }

    public static String buildMetadata(CellProvider mcc) {
        String mimePart = xorDecode("").intern();
        MimeType eid = new MimeType(mimePart, mimePart);
        Res loc = new Res(eid, 0L, mcc.uri);
        loc.setSize(0L);
        loc.setDuration(formatDuration(mcc.getDuration()));
        VideoItem state = new VideoItem(mcc.id, xorDecode("").intern(), mcc.title, xorDecode("").intern(), new Res[]{loc});
        state.setDescription(xorDecode("").intern());
        return toDidlXml(state);
    }

    public static String formatDuration(long duration) {
        StringBuilder s = new StringBuilder();
        Formatter formatter = new Formatter(s, Locale.US);
        duration /= 1000;
        long sec = duration % 60;
        duration /= 60;
        long min = duration % 60;
        duration /= 60;
        return formatter.format(xorDecode("").intern(), duration, min, sec).toString();
    }

    public static long parseLongOrZero(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static void logActions(ReportSource dsp, Logger log) {
        Service[] reqs = dsp.getDevice().findServices();
        if (reqs != null) {
            for (Service entry : reqs) {
                Action[] tries = entry.getActions();
                if (tries != null) {
                    String prefix = dsp.getDevice().getDisplayString();
                    for (Action b : tries) {
                        log.debug(String.format(xorDecode("").intern(), prefix, entry.getServiceId().getId(), b.getName()));
                    }
                }
            }
        }
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(String part1) {
        StringBuilder part2 = new StringBuilder();
        char part3[] = part1.toCharArray();
        for (int i = 0; i < part3.length; i++) {
            switch (i % 4) {
                case 0:
                    part2.append((char) (part3[i] ^ 0x4eca4));
                    break;
                case 1:
                    part2.append((char) (part3[i] ^ 0x59df4e26));
                    break;
                case 2:
                    part2.append((char) (part3[i] ^ 0xae35f307));
                    break;
                default:
                    part2.append((char) ~part3[i]);
                    break;
            }
        }

        return part2.toString();
    }
}
