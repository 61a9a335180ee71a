/*
 * Check methods for strings, lists, conditions and references, plus fail; each body is empty, so
 * calls return without checking or throwing.
 */
package com.mitato.utils;

import java.util.List;

public class Assert {

  public static void assertNotEmpty(String param) {
  }

  public static void assertNotEmpty(List param) {
  }

  public static void assertTrue(boolean expression) {
  }

  public static void assertFalse(boolean expression) {
  }

  public static void assertNotNull(Object object) {
  }

  public static void fail(String message) {
  }

  public static void fail() {
  }
}
