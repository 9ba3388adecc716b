/*
 * Static in-memory log of recent messages, each wrapped in an e entry, capped at 50 and pruned by
 * age on every add.
 */
package com.kakao.adfit.d;

import java.util.ArrayList;
import java.util.Date;

public class f {

    private static ArrayList<e> entries = new ArrayList<>();

    public static void a(String log) {

        entries.add(new e(log));

        if (entries.size() > 50) {
            entries.remove(0);
        }

        // One timestamp serves the whole sweep, and walking backwards stops remove(i) from
        // shifting entries not yet checked.
        Date date = new Date();

        // Drop entries older than three minutes
        for (int i = entries.size() - 1; i >= 0; i--) {
            e entry = entries.get(i);
            if (entry != null) {
                if (date.getTime() - entry.b().getTime() > (3 * 60 * 1000)) {
                    entries.remove(i);
                }
            }
        }
    }
}
