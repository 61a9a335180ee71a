package com.mitato.utils;

public class WordUtils {

  /**
   * Upper-cases the first letter of every space-separated word: "bench press" gives "Bench Press".
   */
  public static String capitalize(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder builder = new StringBuilder(text);
    for (int i = 0; i < builder.length(); i++) {
      if (i == 0 || builder.charAt(i - 1) == ' ') {
        builder.setCharAt(i, Character.toUpperCase(builder.charAt(i)));
      }
    }
    return builder.toString();
  }
}
