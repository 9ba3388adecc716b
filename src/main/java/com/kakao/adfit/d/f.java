package com.kakao.adfit.d;

import java.util.ArrayList;
import java.util.Date;

public class f {

    private static ArrayList<e> a = new ArrayList<>();

    /**
     * Keeps at most 50 entries. Adding the 51st removes the oldest, at index 0.
     */
    public static void a(String log) {

        a.add(new e(log));

        if (a.size() > 50) {
            a.remove(0);
        }

        Date date = new Date();

        // Drop entries older than three minutes
        for (int i = a.size() - 1; i >= 0; i--) {
            e entry = a.get(i);
            if (entry != null) {
                if (date.getTime() - entry.b().getTime() > (3 * 60 * 1000)) {
                    a.remove(i);
                }
            }
        }
    }
}
