// Stand-in for the GDT ad network (com.qq.e.*): the ads it would serve, read from a data file in stubs/.
// Settings: system property gdt.ads.file (default stubs/data/ads/gdt_ads.json);
// system property gdt.noAd or env GDT_NO_AD = true makes every request answer "no ad".
package com.qq.e.comm.util;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class StandInAds {
    public static final int NO_AD = 5004;

    private StandInAds() {
    }

    /** The ad for a placement id, or null when there is none ("no ad"). */
    public static JSONObject find(String posId) {
        if (Boolean.parseBoolean(System.getProperty("gdt.noAd", System.getenv("GDT_NO_AD")))) {
            return null;
        }
        try {
            String file = System.getProperty("gdt.ads.file", "stubs/data/ads/gdt_ads.json");
            JSONObject all = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            return all.getJSONObject("ads").optJSONObject(String.valueOf(posId));
        } catch (Exception e) {
            return null;
        }
    }
}
