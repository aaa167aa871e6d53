/*
 * Unit checks of the time helpers on DashboardFragment and WatchVideoFragment, called on fragments
 * that are never attached to an activity. They cover turning "HH:mm:ss" strings into short text,
 * counting elapsed and remaining time from a GMT check-in time while the device zone is not GMT,
 * and mapping remaining minutes of a 30-minute interval to a progress percent. Both classes are
 * held to the same results for each rule.
 */
package com.selrinex.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The time rules behind the check-in toasts and the video slots' countdowns. */
@RunWith(RobolectricTestRunner.class)
public class TimeRulesTest {

    /**
     * Created only to call their helpers; they are never attached.
     */
    private final DashboardFragment dashboard = new DashboardFragment();
    private final WatchVideoFragment watch = new WatchVideoFragment();

    /** A server check-in time (GMT) the given number of seconds ago. */
    private static String gmtSecondsAgo(long seconds) {
        // The helpers read check-in times in this pattern as GMT, so the formatter is pinned to
        // GMT no matter what the device zone is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void remainingTimeIsShownWithoutLeadingZerosOrTheUnusedFields() {
        // For "05:07:09" the hour-minute form drops the seconds and the minute-second form drops
        // the hours, with leading zeros removed: 5 Hrs 7, then 7 Minutes 9.
        assertEquals("5 Hrs 7 minutes", dashboard.formatHoursMinutes("05:07:09"));
        assertEquals("7 Minutes 9 seconds", dashboard.formatMinutesSeconds("05:07:09"));
        assertEquals("7 Minutes 9 seconds", watch.formatDuration("05:07:09"));
    }

    @Test
    public void elapsedAndRemainingTimeCountFromTheGmtCheckinOnAnyDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        // A zone offset from GMT exposes any helper that parses in the device zone; the finally
        // block restores the old default for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            String ninetySecondsAgo = gmtSecondsAgo(90);
            // 90 seconds counts as 1 whole minute, so partial minutes are dropped.
            assertEquals(1, dashboard.getElapsedMinutes(ninetySecondsAgo));
            assertEquals(1, watch.getMinutesSinceCheckin(ninetySecondsAgo));

            String tenMinutesAgo = gmtSecondsAgo(600);
            // Ten minutes into the 30-minute interval leaves 20 minutes.
            assertEquals("20", dashboard.getRemainingMinutes(tenMinutesAgo));
            assertEquals("20", watch.getRemainingMinutes(tenMinutesAgo));
            long left = dashboard.getRemainingMillis(tenMinutesAgo);
            // 20 minutes is 1200000 ms; the lower bound allows up to 2 s to pass between building
            // the time and measuring it, and the value is the failure message.
            assertTrue(String.valueOf(left), left > 1198000 && left <= 1200000);
            left = watch.getTimeUntilNextVideo(tenMinutesAgo);
            assertTrue(String.valueOf(left), left > 1198000 && left <= 1200000);

            // a slot never watched (no stored time) is long past its interval
            assertTrue(dashboard.getElapsedMinutes("") > 30);
            assertTrue(watch.getMinutesSinceCheckin("") > 30);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void progressRunsFromEmptyToFullOverTheInterval() {
        // The percent rises as the minutes fall: 30 gives 0, 15 gives 50 (half of 30 gone), and 0
        // gives 100.
        assertEquals(0, dashboard.getProgressPercent(30));
        assertEquals(50, dashboard.getProgressPercent(15));
        assertEquals(100, dashboard.getProgressPercent(0));
        assertEquals(0, watch.toProgressPercent(30));
        assertEquals(50, watch.toProgressPercent(15));
        assertEquals(100, watch.toProgressPercent(0));
    }
}
