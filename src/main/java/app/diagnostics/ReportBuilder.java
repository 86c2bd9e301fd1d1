package app.diagnostics;

import android.text.TextUtils;

import app.model.CellProvider;
import app.source.ReportSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import q.c.a.l.w.a;
import q.c.a.l.w.o_2;
import q.c.a.o.g.i_2;
import q.c.a.o.g.l0.m_2;
import q.c.a.o.g.t;
import q.c.a.o.g.x;
import q.f.d.e_2;

public class ReportBuilder {

    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat(xorDecode("").intern(), Locale.US);

    private static String buildReport(i_2 state) {
        StringBuilder s = new StringBuilder();
        s.append(xorDecode("").intern());
        s.append(String.format(xorDecode("").intern(),
                state.k(), state.m(), state.v() ? xorDecode("").intern() : xorDecode("").intern()));
        s.append(String.format(xorDecode("").intern(), state.s()));
        String reason = state.f();
        if (reason != null) {
            String pattern = xorDecode("").intern();
            String replacement = xorDecode("").intern();
            reason = reason.replaceAll(pattern, replacement)
                    .replaceAll(xorDecode("").intern(), replacement);
        }
        s.append(String.format(xorDecode("").intern(), reason));
        s.append(String.format(xorDecode("").intern(), state.e().c()));
        s.append(String.format(xorDecode("").intern(), dateFormat.format(new Date())));
        x pos = state.j();
        if (pos != null) {
            String cell = "";
            t located = pos.h();
            if (located != null) {
                cell = String.format(xorDecode("").intern(), located.e(), located.d(), located.c(), located.a());
            }
            String eid = "";
            if (!TextUtils.isEmpty(pos.i())) {
                eid = String.format(xorDecode("").intern(), pos.i());
            }
            String wifi = "";
            if (!TextUtils.isEmpty(pos.d())) {
                wifi = String.format(xorDecode("").intern(), pos.d());
            }
            s.append(String.format(xorDecode("").intern(), cell, eid, wifi));
            s.append(pos.n());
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

    public static String buildLogEntry(CellProvider mcc) {
        String mimePart = xorDecode("").intern();
        e_2 eid = new e_2(mimePart, mimePart);
        x loc = new x(eid, 0L, mcc.uri);
        loc.o(0L);
        loc.r(formatDuration(mcc.getDuration()));
        m_2 state = new m_2(mcc.id, xorDecode("").intern(), mcc.title, xorDecode("").intern(), new x[]{loc});
        state.c0(xorDecode("").intern());
        return buildReport(state);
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

    private static void logEntries(ReportSource dsp, Logger log) {
        o_2[] reqs = dsp.getDevice().z();
        if (reqs != null) {
            for (o_2 entry : reqs) {
                a[] tries = entry.b();
                if (tries != null) {
                    String prefix = dsp.getDevice().t();
                    for (a b : tries) {
                        log.debug(String.format(xorDecode("").intern(), prefix, entry.i().b(), b.h()));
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
