package com.app.pokktsdk.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic for the profile accessors.
 */
public class DateUtils {

    /**
     * The time from earlier to later in whole calendar parts: {years, months, days}. For example
     * 2000-05-20 to 2016-05-19 gives {15, 11, 29}.
     */
    public static int[] diffInParts(Date later, Date earlier) {
        Calendar from = Calendar.getInstance();
        from.setTime(earlier);
        Calendar to = Calendar.getInstance();
        to.setTime(later);
        int years = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        int months = to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        int days = to.get(Calendar.DAY_OF_MONTH) - from.get(Calendar.DAY_OF_MONTH);
        if (days < 0) {
            months--;
            Calendar previousMonth = (Calendar) to.clone();
            previousMonth.add(Calendar.MONTH, -1);
            days += previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        if (months < 0) {
            years--;
            months += 12;
        }
        return new int[]{years, months, days};
    }
}
