package com.elbeto.makook.controller.util;

import java.util.Calendar;

/**
 * Today's date in the arithmetic (tabular) Islamic calendar. Its years run in 30-year cycles of
 * 10631 days in which the years 2, 5, 7, 10, 13, 16, 18, 21, 24, 26 and 29 are leap years of 355
 * days (the others have 354); the months alternate 30 and 29 days, beginning with Muharram of 30
 * days, and the twelfth month gets 30 days in a leap year. Day 1 of Muharram of year 1 is Friday
 * 16 July 622 of the Julian calendar, Julian day number 1948440.
 */
public class DateHigri {

    /**
     * Julian day number of 1 Muharram 1 AH.
     */
    private static final long EPOCH = 1948440;

    /**
     * Hour of the day taken as sunset, when the next Islamic day begins.
     */
    private static final int SUNSET_HOUR = 18;

    private static final String[] MONTH_NAMES = {
            "Muharram", "Safar", "Rabi al-Awwal", "Rabi al-Thani", "Jumada al-Ula",
            "Jumada al-Akhira", "Rajab", "Shaban", "Ramadan", "Shawwal", "Dhu al-Qadah",
            "Dhu al-Hijjah"
    };

    private static final String[] DAY_NAMES = {
            "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
    };

    /**
     * Today's date in both calendars:
     * [0] Gregorian day of month, [1] Gregorian month (1-12), [2] Gregorian year,
     * [3] Julian day number of the Islamic day, [4] day of the week (0 Sunday .. 6 Saturday),
     * [5] Islamic day of month (1-30), [6] Islamic month (1-12), [7] Islamic year.
     *
     * @param adjust true to start the Islamic day at sunset (taken as SUNSET_HOUR local time), so
     *               in the evening the Islamic date is already that of the next Gregorian day
     */
    public double[] hijri(boolean adjust) {
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        int month = today.get(Calendar.MONTH) + 1;
        int year = today.get(Calendar.YEAR);

        long julianDay = julianDayNumber(year, month, day);
        if (adjust && today.get(Calendar.HOUR_OF_DAY) >= SUNSET_HOUR) {
            julianDay++;
        }

        // Days elapsed since 1 Muharram 1 AH.
        long days = julianDay - EPOCH;

        // A first guess from the mean year, then corrected against the exact year starts.
        long islamicYear = (days * 30) / 10631 + 1;
        while (daysBeforeYear(islamicYear + 1) <= days) {
            islamicYear++;
        }
        while (daysBeforeYear(islamicYear) > days) {
            islamicYear--;
        }

        long dayOfYear = days - daysBeforeYear(islamicYear);
        int islamicMonth = 1;
        while (islamicMonth < 12 && daysBeforeMonth(islamicMonth + 1) <= dayOfYear) {
            islamicMonth++;
        }
        long islamicDay = dayOfYear - daysBeforeMonth(islamicMonth) + 1;

        double[] result = new double[8];
        result[0] = day;
        result[1] = month;
        result[2] = year;
        result[3] = julianDay;
        result[4] = (julianDay + 1) % 7;
        result[5] = islamicDay;
        result[6] = islamicMonth;
        result[7] = islamicYear;
        return result;
    }

    /**
     * Today's Islamic date as text, e.g. "Friday, 24 Ramadan 1420 AH", with the day starting at
     * sunset.
     */
    public String writeIslamicDate() {
        double[] date = hijri(true);
        return DAY_NAMES[(int) date[4]] + ", " + (int) date[5] + " " + MONTH_NAMES[(int) date[6] - 1]
                + " " + (int) date[7] + " AH";
    }

    /**
     * Julian day number of a Gregorian date (the day that begins at its noon).
     */
    private static long julianDayNumber(int year, int month, int day) {
        // Counts from March, so the leap day falls at the end of the counted year.
        int a = (14 - month) / 12;
        long y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    /**
     * Days from 1 Muharram 1 AH to 1 Muharram of the given year: 354 for each earlier year plus
     * one for each earlier leap year. floor((3 + 11 * year) / 30) counts the leap years before
     * the given year in the 2, 5, 7, ... 29 pattern.
     */
    private static long daysBeforeYear(long year) {
        return 354 * (year - 1) + (3 + 11 * year) / 30;
    }

    /**
     * Days from the start of the year to the first of the given month: 29 for each earlier month
     * plus one for each earlier 30-day month (the odd ones).
     */
    private static long daysBeforeMonth(int month) {
        return 29 * (month - 1) + month / 2;
    }
}
