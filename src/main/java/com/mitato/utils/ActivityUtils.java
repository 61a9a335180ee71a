/*
 * Counts started activities to report app foreground and background changes to AppStatusReceiver,
 * and shares resume, up-navigation and back handling across activities. Calls to onStart and
 * onStop must come in pairs; the other helpers cast the activity to NextActivityInterface, so any
 * other activity throws ClassCastException.
 */
package com.mitato.utils;

import android.app.Activity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.mitato.HomeActivity;
import com.mitato.base.NextActivityInterface;
import com.mitato.receivers.AppStatusReceiver;

public class ActivityUtils {

  public static final int RESULT_OK = android.app.Activity.RESULT_OK;
  public static final int RESULT_CANCELED = android.app.Activity.RESULT_CANCELED;
  public static final int RESULT_SKIPPED = 2;

  private static int sActivityCount = 0;

  public static void reset() {
    sActivityCount = 0;
  }

  public static void onStart(Activity activity) {
    sActivityCount++;
    if (sActivityCount > 0) {
      AppStatusReceiver.toForeground(activity);
    }
  }

  public static void onStop(Activity activity) {
    // Clamped at zero so an extra onStop cannot go negative; background is reported only on
    // reaching zero, e.g. A starts (1), B starts (2), A stops (1), B stops (0).
    sActivityCount = Math.max(0, sActivityCount - 1);
    if (sActivityCount == 0) {
      AppStatusReceiver.toBackground(activity);
    }
  }

  public static void onResume(Activity activity) {
    if (!((NextActivityInterface) activity).isAuthorized()) {
      HomeActivity.start(activity);
    }
  }

  public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
    boolean result = false;
    if (item.getItemId() == android.R.id.home) {
      NavUtils.navigateUpFromSameTask(activity);
      ((NextActivityInterface) activity).setupBackTransition();
      result = true;
    }
    return result;
  }

  public static void onBackPressed(Activity activity) {
    ((NextActivityInterface) activity).setupBackTransition();
  }
}
