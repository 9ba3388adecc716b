/*
 * Formats counts with US digit grouping, so 1234567 becomes 1,234,567 views, or 1,234,567 watching
 * for a live count.
 */
package com.selvetec.krmovie.support;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * View count texts for the video rows.
 */
public class YTUtils {
    public static String getViewCnt(long count) {
        return NumberFormat.getInstance(Locale.US).format(count) + " views";
    }

    public static String getLiveViewCnt(long count) {
        return NumberFormat.getInstance(Locale.US).format(count) + " watching";
    }
}
