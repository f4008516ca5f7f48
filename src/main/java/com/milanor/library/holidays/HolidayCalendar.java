/*
 * Decides whether a date counts as a holiday in Hong Kong. The constructor fills a list with fixed
 * dates from 2011 to 2017, and isHoliday treats any Sunday, or any date found in that list, as a
 * holiday. Each check first moves the given calendar into the Hong Kong time zone, so its year and
 * day-of-year fields describe the Hong Kong date. isInHolidayList scans the list in order and
 * stops early, so it depends on the constructor adding dates in ascending order. Dates outside the
 * listed years count as holidays only when they fall on a Sunday.
 */
package com.milanor.library.holidays;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Holidays for the HongKong.
 * 
 */
public class HolidayCalendar {

    /**
     * Every lookup reads this list, and the constructor fills it once. It must stay sorted by
     * date, oldest first, because isInHolidayList stops at the first entry later than the date it
     * seeks, so a new date has to go in its place rather than at the end. The field is
     * package-visible and non-final, and if it is null the lookup reports no match.
     */
    List<Calendar> holidays = null;

    /**
     * GregorianCalendar months are zero-based, so (2011, 1, 3) is 3 February 2011 and (2011, 11,
     * 26) is 26 December 2011. Entries are built in the device's default time zone. Lookups read
     * only their YEAR and DAY_OF_YEAR, which come straight from the given year, month and day, so
     * the default zone does not shift them.
     */
    public HolidayCalendar() {
        holidays = new ArrayList<Calendar>();

        // 2011
        holidays.add(new GregorianCalendar(2011, 0, 1));
        holidays.add(new GregorianCalendar(2011, 1, 3));
        holidays.add(new GregorianCalendar(2011, 1, 4));
        holidays.add(new GregorianCalendar(2011, 1, 5));
        holidays.add(new GregorianCalendar(2011, 3, 5));
        holidays.add(new GregorianCalendar(2011, 3, 22));
        holidays.add(new GregorianCalendar(2011, 3, 23));
        holidays.add(new GregorianCalendar(2011, 3, 25));
        holidays.add(new GregorianCalendar(2011, 4, 2));
        holidays.add(new GregorianCalendar(2011, 4, 10));
        holidays.add(new GregorianCalendar(2011, 5, 6));
        holidays.add(new GregorianCalendar(2011, 6, 1));
        holidays.add(new GregorianCalendar(2011, 8, 13));
        holidays.add(new GregorianCalendar(2011, 9, 1));
        holidays.add(new GregorianCalendar(2011, 9, 5));
        holidays.add(new GregorianCalendar(2011, 11, 26));
        holidays.add(new GregorianCalendar(2011, 11, 27));

        // 2012
        holidays.add(new GregorianCalendar(2012, 0, 2));
        holidays.add(new GregorianCalendar(2012, 0, 23));
        holidays.add(new GregorianCalendar(2012, 0, 24));
        holidays.add(new GregorianCalendar(2012, 0, 25));
        holidays.add(new GregorianCalendar(2012, 3, 4));
        holidays.add(new GregorianCalendar(2012, 3, 6));
        holidays.add(new GregorianCalendar(2012, 3, 7));
        holidays.add(new GregorianCalendar(2012, 3, 9));
        holidays.add(new GregorianCalendar(2012, 3, 28));
        holidays.add(new GregorianCalendar(2012, 4, 1));
        holidays.add(new GregorianCalendar(2012, 5, 23));
        holidays.add(new GregorianCalendar(2012, 6, 2));
        holidays.add(new GregorianCalendar(2012, 9, 1));
        holidays.add(new GregorianCalendar(2012, 9, 2));
        holidays.add(new GregorianCalendar(2012, 9, 23));
        holidays.add(new GregorianCalendar(2012, 11, 25));
        holidays.add(new GregorianCalendar(2012, 11, 26));

        // 2013
        holidays.add(new GregorianCalendar(2013, 0, 1));
        holidays.add(new GregorianCalendar(2013, 1, 11));
        holidays.add(new GregorianCalendar(2013, 1, 12));
        holidays.add(new GregorianCalendar(2013, 1, 13));
        holidays.add(new GregorianCalendar(2013, 2, 29));
        holidays.add(new GregorianCalendar(2013, 2, 30));
        holidays.add(new GregorianCalendar(2013, 3, 1));
        holidays.add(new GregorianCalendar(2013, 3, 4));
        holidays.add(new GregorianCalendar(2013, 4, 1));
        holidays.add(new GregorianCalendar(2013, 4, 17));
        holidays.add(new GregorianCalendar(2013, 5, 12));
        holidays.add(new GregorianCalendar(2013, 6, 1));
        holidays.add(new GregorianCalendar(2013, 8, 20));
        holidays.add(new GregorianCalendar(2013, 9, 1));
        holidays.add(new GregorianCalendar(2013, 9, 14));
        holidays.add(new GregorianCalendar(2013, 11, 25));
        holidays.add(new GregorianCalendar(2013, 11, 26));

        // 2014
        holidays.add(new GregorianCalendar(2014, 0, 1));
        holidays.add(new GregorianCalendar(2014, 0, 31));
        holidays.add(new GregorianCalendar(2014, 1, 1));
        holidays.add(new GregorianCalendar(2014, 1, 3));
        holidays.add(new GregorianCalendar(2014, 3, 5));
        holidays.add(new GregorianCalendar(2014, 3, 18));
        holidays.add(new GregorianCalendar(2014, 3, 19));
        holidays.add(new GregorianCalendar(2014, 3, 21));
        holidays.add(new GregorianCalendar(2014, 4, 1));
        holidays.add(new GregorianCalendar(2014, 4, 6));
        holidays.add(new GregorianCalendar(2014, 5, 2));
        holidays.add(new GregorianCalendar(2014, 6, 1));
        holidays.add(new GregorianCalendar(2014, 8, 9));
        holidays.add(new GregorianCalendar(2014, 9, 1));
        holidays.add(new GregorianCalendar(2014, 9, 2));
        holidays.add(new GregorianCalendar(2014, 11, 25));
        holidays.add(new GregorianCalendar(2014, 11, 26));

        // 2015
        holidays.add(new GregorianCalendar(2015, 0, 1));
        holidays.add(new GregorianCalendar(2015, 1, 19));
        holidays.add(new GregorianCalendar(2015, 1, 20));
        holidays.add(new GregorianCalendar(2015, 1, 21));
        holidays.add(new GregorianCalendar(2015, 3, 3));
        holidays.add(new GregorianCalendar(2015, 3, 4));
        holidays.add(new GregorianCalendar(2015, 3, 6));
        holidays.add(new GregorianCalendar(2015, 3, 7));
        holidays.add(new GregorianCalendar(2015, 4, 1));
        holidays.add(new GregorianCalendar(2015, 4, 25));
        holidays.add(new GregorianCalendar(2015, 5, 20));
        holidays.add(new GregorianCalendar(2015, 6, 1));
        holidays.add(new GregorianCalendar(2015, 8, 3));
        holidays.add(new GregorianCalendar(2015, 8, 28));
        holidays.add(new GregorianCalendar(2015, 9, 1));
        holidays.add(new GregorianCalendar(2015, 9, 21));
        holidays.add(new GregorianCalendar(2015, 11, 25));
        holidays.add(new GregorianCalendar(2015, 11, 26));

        // 2016
        holidays.add(new GregorianCalendar(2016, 0, 1));
        holidays.add(new GregorianCalendar(2016, 1, 8));
        holidays.add(new GregorianCalendar(2016, 1, 9));
        holidays.add(new GregorianCalendar(2016, 1, 10));
        holidays.add(new GregorianCalendar(2016, 2, 25));
        holidays.add(new GregorianCalendar(2016, 2, 26));
        holidays.add(new GregorianCalendar(2016, 2, 28));
        holidays.add(new GregorianCalendar(2016, 3, 4));
        holidays.add(new GregorianCalendar(2016, 4, 2));
        holidays.add(new GregorianCalendar(2016, 4, 14));
        holidays.add(new GregorianCalendar(2016, 5, 9));
        holidays.add(new GregorianCalendar(2016, 6, 1));
        holidays.add(new GregorianCalendar(2016, 8, 16));
        holidays.add(new GregorianCalendar(2016, 9, 1));
        holidays.add(new GregorianCalendar(2016, 9, 10));
        holidays.add(new GregorianCalendar(2016, 11, 26));
        holidays.add(new GregorianCalendar(2016, 11, 27));

        // 2017
        holidays.add(new GregorianCalendar(2017, 0, 2));
        holidays.add(new GregorianCalendar(2017, 0, 28));
        holidays.add(new GregorianCalendar(2017, 0, 30));
        holidays.add(new GregorianCalendar(2017, 0, 31));
        holidays.add(new GregorianCalendar(2017, 3, 4));
        holidays.add(new GregorianCalendar(2017, 3, 14));
        holidays.add(new GregorianCalendar(2017, 3, 15));
        holidays.add(new GregorianCalendar(2017, 3, 17));
        holidays.add(new GregorianCalendar(2017, 4, 1));
        holidays.add(new GregorianCalendar(2017, 4, 3));
        holidays.add(new GregorianCalendar(2017, 4, 30));
        holidays.add(new GregorianCalendar(2017, 6, 1));
        holidays.add(new GregorianCalendar(2017, 9, 2));
        holidays.add(new GregorianCalendar(2017, 9, 5));
        holidays.add(new GregorianCalendar(2017, 9, 28));
        holidays.add(new GregorianCalendar(2017, 11, 25));
        holidays.add(new GregorianCalendar(2017, 11, 26));

    }

    /**
     * The current instant is built already in Hong Kong time, so the answer follows the Hong Kong
     * date rather than the device's and changes at Hong Kong midnight.
     */
    public final boolean isHolidayToday() {
        // get a day, check if we're in the holiday list
        // Goes through isHoliday, so a Sunday also counts as a holiday today.
        return isHoliday(new GregorianCalendar(
                TimeZone.getTimeZone("Hongkong")));
    }

    /**
     * Returns false for null. The time zone is changed on the caller's own Calendar, so after the
     * call that object reports its fields in Hong Kong time; the instant it holds stays the same.
     * The Sunday test runs first, so a Sunday in 2020 is still a holiday, while a Saturday is a
     * holiday only if it is listed.
     */
    public final boolean isHoliday(Calendar c) {
        boolean holiday = false;
        if (c != null) {
            // The actual date has to be in HongKong timezone to be compared to
            // our Hongkong list of holidays
            c.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                holiday = true;
            } else if (isInHolidayList(c)) {
                holiday = true;
            }
        }
        return holiday;
    }

    /**
     * Reads the current moment in Hong Kong time rather than the device zone. isHoliday gives
     * Saturdays no special treatment, so this is the only Saturday test here.
     */
    public final boolean isSaturday() {
        // get today in Hong Kong, check if it is a Saturday
        boolean toReturn = false;
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("Hongkong"));
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) toReturn = true;
        return toReturn;
    }

    /**
     * Looks only at the weekday of the current Hong Kong date and ignores the holiday list, so a
     * listed weekday still returns false here.
     */
    public final boolean isSunday() {
        // get today in Hong Kong, check if it is a Sunday
        boolean toReturn = false;
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("Hongkong"));
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) toReturn = true;
        return toReturn;
    }

    /**
     * Returns true only when an entry has the same year and day of year as the given date in Hong
     * Kong time. Like isHoliday, it returns false for null and changes the time zone of the
     * caller's Calendar.
     */
    public final boolean isInHolidayList(Calendar cc) {
        boolean listed = false;
        if (cc != null) {
            // The actual date has to be in HongKong timezone to be compared to
            // our Hongkong list of holidays
            cc.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            // Comparing year and day of year instead of whole Calendar objects means neither the
            // time of day nor the entries' own zone affects a match.
            int year = cc.get(Calendar.YEAR);

            // inefficient method, but holidays list isn't that big.
            if (holidays != null) {
                // Entries from earlier years fall through both branches and are skipped. For 24
                // January 2012 (day 24), all 2011 entries are skipped, day 2 and day 23 are
                // passed, and day 24 matches. For 10 January 2012 the scan stops at day 23 because
                // 10 is smaller, and it returns false.
                for (int i = 0; i < holidays.size(); i++) {
                    int holidayYear = holidays.get(i).get(Calendar.YEAR);
                    if (holidayYear == year) {
                        if (cc.get(Calendar.DAY_OF_YEAR) == holidays.get(i)
                                .get(Calendar.DAY_OF_YEAR)) {
                            listed = true;
                            break;
                        } else if (cc.get(Calendar.DAY_OF_YEAR) < holidays.get(
                                i).get(Calendar.DAY_OF_YEAR)) {
                            break; // no need to search anymore, we are already
                            // passed the date
                        }
                    } else if (holidayYear > year) {
                        // For dates before 2011 this fires at the first entry, so they return
                        // false at once. Dates after 2017 hit no break and scan the whole list
                        // before returning false.
                        break; // we are already passed the year
                    }
                }

            }
        }
        return listed;
    }
}
