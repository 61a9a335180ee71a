package com.mitato.utils;

import java.util.Calendar;

public class DateUtilsImproved {

  /**
   * Both times are seconds since the epoch; they match when they fall on the same local calendar
   * day.
   */
  public static boolean isSameDay(long firstSeconds, long secondSeconds) {
    Calendar first = Calendar.getInstance();
    first.setTimeInMillis(firstSeconds * 1000);
    Calendar second = Calendar.getInstance();
    second.setTimeInMillis(secondSeconds * 1000);
    return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
        && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
  }
}
