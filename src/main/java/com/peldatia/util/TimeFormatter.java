/*
 * Turns a millisecond duration into minutes and seconds text, using one shared StringBuilder and
 * Formatter. Both methods write into that single static buffer, so calls must not overlap across
 * threads.
 */
package com.peldatia.util;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeFormatter {

    private static final StringBuilder builder = new StringBuilder();
    private static final Formatter formatter = new Formatter(builder, Locale.getDefault());

    /**
     * time 은 millisecond 단위입니다.
     * <p/>
     * 분:초 형태로 포멧합니다.
     */
    public static String formatTime(long time) {
        // an unset time is shown as zero
        if (time == -9223372036854775807L) {
            time = 0;
        }
        // Seconds wrap at 60. For example, 125000 ms gives 125 s, and 125 % 60 = 5.
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(time) % 60;
        // Minutes do not wrap into hours, so 3600000 ms formats as "60:00". With the seconds
        // above, 125000 ms gives "02:05".
        long totalMinutes = TimeUnit.MILLISECONDS.toMinutes(time);

        // Clearing the buffer is required because the formatter appends to the same builder on
        // every call.
        builder.setLength(0);
        return formatter.format("%02d:%02d", totalMinutes, totalSeconds)
                .toString();
    }

    public static String formatTimeShort(long time) {
        if (time == -9223372036854775807L) {
            time = 0;
        }
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(time) % 60;
        long totalMinutes = TimeUnit.MILLISECONDS.toMinutes(time);

        builder.setLength(0);
        // Minutes are not zero-padded here, so 65000 ms gives "1:05".
        return formatter.format("%01d:%02d", totalMinutes, totalSeconds)
                .toString();
    }
}
