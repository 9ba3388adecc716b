/*
 * Reads the static list named entries in f by reflection and empties it before each test. Each
 * test then checks the list after calls to f.a.
 */
package com.kakao.adfit.d;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class fTest {
    private ArrayList<?> entries;

    @Before
    public void clearBuffer() throws Exception {
        Field list = f.class.getDeclaredField("entries");
        list.setAccessible(true);
        entries = (ArrayList<?>) list.get(null);
        entries.clear();
    }

    @Test
    public void keepsTheNewestFiftyEntries() throws Exception {
        // Adds fifty-one messages. The size must stay at 50 and the first kept entry must be
        // message 1, so message 0 is the one dropped.
        for (int i = 0; i < 51; i++) {
            f.a("message " + i);
        }
        assertEquals(50, entries.size());
        Field message = e.class.getDeclaredField("message");
        message.setAccessible(true);
        assertEquals("message 1", message.get(entries.get(0)));
    }

    @Test
    public void dropsEntriesOlderThanThreeMinutes() throws Exception {
        f.a("old");
        Field time = e.class.getDeclaredField("date");
        time.setAccessible(true);
        // Sets the stored date back three minutes and one second. Adding another message after
        // that must leave only the new one.
        time.set(entries.get(0), new Date(System.currentTimeMillis() - 3 * 60 * 1000 - 1000));
        f.a("new");
        assertEquals(1, entries.size());
    }

    @Test
    public void reporterLogsNothingWhileSwitchedOff() {
        com.kakao.adfit.c.a.c().a("message");
        assertEquals(0, entries.size());
    }
}
