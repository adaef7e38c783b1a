package com.zalsabex.android.client.utils;

import java.util.Locale;

/**
 * 播放时间格式化 / Formats play positions.
 */
public class TimeUtils {

    /**
     * "mm:ss", or "HH:mm:ss" from one hour on. Negative values count as 0.
     */
    public static String timeFormatter(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
