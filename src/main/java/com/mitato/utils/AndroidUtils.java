/*
 * True when the calling thread's Looper is the main Looper.
 */
package com.mitato.utils;

import android.os.Looper;

public class AndroidUtils {

  public static boolean isOnMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }
}
