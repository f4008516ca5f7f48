/*
 * Checks the holiday calendar and the library version string with plain JUnit, without an Android
 * runtime. hongKongDay builds noon in the Hongkong zone, so the date cannot slip to a neighbouring
 * day through a zone change. isHoliday is true for a listed day or a Sunday, false for a plain
 * weekday and false for null.
 */
package com.milanor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milanor.library.holidays.HolidayCalendar;

import org.junit.Test;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class LibraryTest {
    private static GregorianCalendar hongKongDay(int year, int month, int day) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("Hongkong"));
        // clear() drops the current time fields, so seconds and milliseconds are zero. Months are
        // zero-based, so 9 is October.
        c.clear();
        c.set(year, month, day, 12, 0);
        return c;
    }

    @Test
    public void holidayCalendarKnowsListedDaysSundaysAndWeekdays() {
        HolidayCalendar calendar = new HolidayCalendar();
        // Chung Yeung 2011 fell on Wednesday 5 October.
        assertTrue(calendar.isInHolidayList(hongKongDay(2011, 9, 5)));
        assertFalse(calendar.isInHolidayList(hongKongDay(2011, 9, 15)));
        assertTrue(calendar.isHoliday(hongKongDay(2017, 11, 25)));
        // A Sunday is a holiday though not listed; a plain Tuesday is not.
        assertTrue(calendar.isHoliday(hongKongDay(2016, 4, 15)));
        assertFalse(calendar.isInHolidayList(hongKongDay(2016, 4, 15)));
        assertFalse(calendar.isHoliday(hongKongDay(2016, 4, 17)));
        assertFalse(calendar.isHoliday(null));
    }

    @Test
    public void versionIsTheLibraryVersion() {
        assertEquals("1.0.41", VersionInfo.getVersion());
    }
}
