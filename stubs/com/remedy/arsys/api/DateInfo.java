/* Stand-in for the AR System Java API (see README.md): a date, with astronomical years as text
   (yyyy-MM-dd, 0000 is 1 BC, -0001 is 2 BC). */
package com.remedy.arsys.api;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateInfo {
    private final int year;
    private final int month;
    private final int day;

    DateInfo(String text) {
        int yearEnd = text.indexOf('-', 1);
        String[] monthDay = text.substring(yearEnd + 1).split("-");
        year = Integer.parseInt(text.substring(0, yearEnd));
        month = Integer.parseInt(monthDay[0]);
        day = Integer.parseInt(monthDay[1]);
    }

    /** The date in the calendar's own years, era BC for years before 1. */
    public GregorianCalendar GetDate() {
        GregorianCalendar date = new GregorianCalendar(year > 0 ? year : 1 - year, month - 1, day);
        date.set(Calendar.ERA, year > 0 ? GregorianCalendar.AD : GregorianCalendar.BC);
        return date;
    }

    public String toString() {
        return String.format("%s%04d-%02d-%02d", year < 0 ? "-" : "", Math.abs(year), month, day);
    }
}
