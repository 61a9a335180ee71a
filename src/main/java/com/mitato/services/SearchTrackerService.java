package com.mitato.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mitato.utils.TrackerUtils;

import java.util.ArrayList;

/**
 * Reports a typed search string only after TRIGGER_THRESHOLD_MS passes with no longer string
 * extending it. Pending strings are kept only in memory.
 */
public class SearchTrackerService extends Service {

    /**
     * Parallel lists: entry i of mSearchStringTimestamps is the elapsedRealtime at which entry i
     * of mSearchStrings was last set. Both must change together.
     */
    private final ArrayList<String> mSearchStrings = new ArrayList<>();
    private final ArrayList<Long>   mSearchStringTimestamps = new ArrayList<>();

    /**
     * The alarm fires 9500 + 500 = 10000 ms after each string, so it lands safely past the
     * threshold check.
     */
    private static final int TRIGGER_THRESHOLD_MS = 9500;
    private static final int TRIGGER_BUFFER_MS = 500;
    private static final String ACTION_NEW_SEARCH_STRING = "ACTION_NEW_SEARCH_STRING";
    private static final String ACTION_SEARCH_STRING_ALARM = "ACTION_SEARCH_STRING_ALARM";
    private static final String EXTRA_SEARCH_STRING = "EXTRA_SEARCH_STRING";

    public static void trackSuccessiveSearchString(Context context, String searchString) {
        Intent intent = new Intent(context, SearchTrackerService.class);
        intent.setAction(ACTION_NEW_SEARCH_STRING);
        intent.putExtra(EXTRA_SEARCH_STRING, searchString);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without an action or without a non-empty search string are ignored.
        String action = intent != null ? intent.getAction() : null;
        if(!TextUtils.isEmpty(action)) {
            String searchString = intent.getStringExtra(EXTRA_SEARCH_STRING);
            if(!TextUtils.isEmpty(searchString)) {
                if(action.equals(ACTION_NEW_SEARCH_STRING)) {
                    processNewSearchString(searchString, startId);
                } else if(action.equals(ACTION_SEARCH_STRING_ALARM)) {
                    reprocessSearchString(searchString);
                }
            }
        }
        // Not restarted after being killed, so strings still pending at that point are never sent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Processes a new typed search string. Adds the string to mSearchStrings and mSearchStringTimestamps
     * with the current time. Schedules an alarm to run reprocessSearchString().
     */
    private void processNewSearchString(String searchString, int startId) {
        int searchStringCount = mSearchStrings.size();
        long currElapsedRealtimeMs = SystemClock.elapsedRealtime();

        //If the last search string in mSearchStrings is a prefix of the new search string and its
        //timestamp is within the trigger threshold, replace the last search string and its timestamp.
        if(searchStringCount > 0 && searchString.startsWith(mSearchStrings.get(searchStringCount - 1)) &&
           currElapsedRealtimeMs - TRIGGER_THRESHOLD_MS < mSearchStringTimestamps.get(searchStringCount - 1)) {
            // Example: "sq" then "squat" within 9500 ms leaves one entry, "squat". The alarm
            // scheduled for "sq" then finds no match and does nothing.
            mSearchStrings.set(searchStringCount - 1, searchString);
            mSearchStringTimestamps.set(searchStringCount - 1, currElapsedRealtimeMs);
        } else {

            //Otherwise, add a new entry to mSearchStrings and mSearchStringTimestamps.
            mSearchStrings.add(searchString);
            mSearchStringTimestamps.add(currElapsedRealtimeMs);
        }

        Intent intent = new Intent(this, SearchTrackerService.class);
        intent.setAction(ACTION_SEARCH_STRING_ALARM);
        // A per-start category makes each alarm intent distinct. With request code 0 and a fixed
        // action, getService would otherwise return the same PendingIntent and each new alarm
        // would replace the last.
        intent.addCategory(String.valueOf(startId));
        intent.putExtra(EXTRA_SEARCH_STRING, searchString);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + TRIGGER_THRESHOLD_MS + TRIGGER_BUFFER_MS, pendingIntent);
    }

    /**
     * Reprocesses a search string. If the search string has not been replaced with a longer search string
     * and it was the last search string entered within TRIGGER_THRESHOLD_MS, it is sent via TrackerUtils
     * and removed from mSearchStrings and mSearchStringTimestamps.
     */
    private void reprocessSearchString(String searchString) {

        //If the search string has not been replaced with a longer search string
        int index = mSearchStrings.indexOf(searchString);
        if(index != -1) {

            //If the search string was the last one entered within the trigger threshold, send it to
            //the tracker.
            long currElapsedRealtimeMs = SystemClock.elapsedRealtime();
            // Example: "sq" stored at 1000 ms and typed again at 6000 ms. The first alarm at 11000
            // ms sees 11000 - 9500 = 1500 < 6000 and skips. The second alarm at 16000 ms sends it.
            if(currElapsedRealtimeMs - TRIGGER_THRESHOLD_MS >= mSearchStringTimestamps.get(index)) {
                TrackerUtils.sendSearchString(this, searchString);
                // Entries are removed only once sent, keeping both lists the same length.
                mSearchStrings.remove(index);
                mSearchStringTimestamps.remove(index);
            }
        }
        // Stops only when nothing is pending; a new search string starts the service again.
        if(mSearchStrings.size() == 0) {
            stopSelf();
        }
    }
}
