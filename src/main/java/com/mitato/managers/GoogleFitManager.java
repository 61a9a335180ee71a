package com.mitato.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.mitato.R;
import com.mitato.base.NextManager;
import com.mitato.models.Workout;
import com.mitato.utils.Assert;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers for Google Fit. Every call is routed through postToFitClient so that it runs only
 * once the shared client is connected.
 */
public class GoogleFitManager extends NextManager {

    /**
     * {@link Runnable}s waiting for {@link #sFitClient} to finish connecting.
     * Accesses are synchronized on {@link GoogleFitManager}.
     */
    private static final ArrayList<Runnable> sRunnables = new ArrayList<Runnable>();
    /**
     * Built lazily by getFitClient and shared by all calls. Any access while it is neither
     * connecting nor connected starts a new connect().
     */
    private static GoogleApiClient sFitClient = null;

    /**
     * Starts a session on Google Fit with the current time as the start time.
     * See {@link #startSession(Context, int, long)}.
     */
    public static void startSession(final Context context, final int workoutId) {
        // This start time is in milliseconds, unlike insertSession, which reads seconds from the
        // Workout.
        long startTime = System.currentTimeMillis();
        GoogleFitManager.startSession(context, workoutId, startTime);
    }

    /**
     * Starts a session on Google Fit. The session's name is "Next Workout",
     * description is "Lifted some weights", and identifier is the {@param workoutId}.
     * @param workoutId Should be the workoutId that corresponds to the one created
     *                  on the local database.
     * @param startTime The start time of the session in milliseconds.
     */
    public static void startSession(final Context context,
                                    final int workoutId,
                                    final long startTime) {
        postToFitClient(context, new Runnable() {
            @Override
            public void run() {
                final GoogleApiClient fitClient = getFitClient(context);
                // The session is started only if this subscription succeeds. On failure the
                // session start is dropped without notice.
                PendingResult<Status> pendingResult =
                        Fitness.RecordingApi.subscribe(
                                fitClient,
                                DataType.TYPE_ACTIVITY_SAMPLE);
                pendingResult.setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            // The identifier is the workout id as a string. endSession stops the
                            // session by this same string, so both must be built the same way.
                            Session session = new Session.Builder()
                                    .setName("Next Workout")
                                    .setIdentifier(String.valueOf(workoutId))
                                    .setDescription("Lifted some weights")
                                    .setStartTime(startTime, TimeUnit.MILLISECONDS)
                                    .setActivity(FitnessActivities.WEIGHTLIFTING)
                                    .build();
                            Fitness.SessionsApi.startSession(fitClient, session);
                        }
                    }
                });
            }
        });
    }

    /**
     * Ends a session on Google Fit. See {@link #startSession(Context, int, long)} for more
     * details about the session.
     * @param workoutId The id of the ongoing workout.
     */
    public static void endSession(final Context context, final int workoutId) {
        postToFitClient(context, new Runnable() {
            @Override
            public void run() {
                GoogleApiClient fitClient = getFitClient(context);
                // This must match the identifier given in startSession, e.g. workout 42 gives
                // "42".
                Fitness.SessionsApi
                        .stopSession(
                                fitClient,
                                String.valueOf(workoutId));
            }
        });
    }

    /**
     * Inserts a Google Fit session given the {@param workout}. The workout's {@link Workout#startedAt}
     * and {@link Workout#endedAt} must be set before this function is called. The stored
     * workout's name will be "Next Workout", description "Lifted some weights", and identifier will
     * be the {@param workout}'s id. The activity type is {@link FitnessActivities#WEIGHTLIFTING}.
     */
    public static void insertSession(final Context context, final Workout workout) {
        // Zero means the time was never set. Both times are read as seconds since the epoch below.
        Assert.assertFalse(workout.startedAt == 0L);
        Assert.assertFalse(workout.endedAt == 0L);
        postToFitClient(context, new Runnable() {
            @Override
            public void run() {
                // Both times use TimeUnit.SECONDS. For example, startedAt 1000 and endedAt 4600
                // give a one-hour session.
                Session session = new Session.Builder()
                        .setName("Next Workout")
                        .setDescription("Lifted some weights")
                        .setIdentifier(String.valueOf(workout.id))
                        .setActivity(FitnessActivities.WEIGHTLIFTING)
                        .setStartTime(workout.startedAt, TimeUnit.SECONDS)
                        .setEndTime(workout.endedAt, TimeUnit.SECONDS)
                        .build();
                DataSource dataSource = new DataSource.Builder()
                        .setAppPackageName(context.getPackageName())
                        .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                        .setName(context.getString(R.string.app_name))
                        .setType(DataSource.TYPE_RAW)
                        .build();
                DataSet dataSet = DataSet.create(dataSource);
                DataPoint activitySegment =
                        dataSet.createDataPoint().setTimeInterval(
                                workout.startedAt, workout.endedAt, TimeUnit.SECONDS);
                // One weightlifting segment covers the whole session interval.
                activitySegment.getValue(Field.FIELD_ACTIVITY).setActivity(FitnessActivities.WEIGHTLIFTING);
                dataSet.add(activitySegment);
                SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
                        .setSession(session)
                        .addDataSet(dataSet)
                        .build();
                Fitness.SessionsApi.insertSession(getFitClient(context), insertRequest);
            }
        });
    }

    /**
     * Stop syncing with Google Fit and needs to opt-in again to sync.
     */
    public static void disconnect(final Context context) {
        postToFitClient(context, new Runnable() {
            @Override
            public void run() {
                Fitness.ConfigApi.disableFit(getFitClient(context));
            }
        });
    }

    /**
     * Posts a {@link Runnable} either immediately to the fit client
     * (if {@link GoogleFitManager#getFitClient(Context)} returns
     * a {@link com.google.android.gms.common.api.GoogleApiClient} that is both
     * not {@link com.google.android.gms.common.api.GoogleApiClient#isConnecting()}
     * and {@link com.google.android.gms.common.api.GoogleApiClient#isConnected()})
     * or schedules the {@link Runnable} to be posted as soon as the client
     * has finished connecting.
     */
    private static void postToFitClient(Context context, Runnable runnable) {
        // If the client was idle, getFitClient has just called connect(), so it now reports
        // connecting and the runnable is queued. A runnable is dropped if the client is neither
        // connecting nor connected.
        GoogleApiClient fitClient = getFitClient(context);
        boolean fitClientIsConnecting = false;
        if (fitClient.isConnecting()) {
            // We need to check again, because the fit client might
            // have finished connecting and posted the remaining
            // Runnables just after the first isConnecting() call.
            // We can't put a lock on the whole block since
            // we don't want to hold on to the lock and block the
            // calling thread while waiting for Google Fit to
            // connect.
            synchronized (GoogleFitManager.class) {
                if (fitClient.isConnecting()) {
                    fitClientIsConnecting = true;
                    sRunnables.add(runnable);
                }
            }
        }
        if (!fitClientIsConnecting && fitClient.isConnected()) {
            // Work is posted to the main looper, so every Fit call and callback registration here
            // runs on the main thread.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(runnable);
        }
    }

    /**
     * Returns a locally built and connecting or connected
     * {@link com.google.android.gms.common.api.GoogleApiClient}, which can
     * be used to interact with the Google Fit APIs.
     */
    private static GoogleApiClient getFitClient(Context context) {
        // Double-checked creation under the class lock, which is the same lock that guards
        // sRunnables.
        if (sFitClient == null) {
            synchronized (GoogleFitManager.class) {
                if (sFitClient == null) {
                    sFitClient = createFitClient(context);
                }
            }
        }
        // This reconnects on any access, for example after an earlier attempt ended without
        // connecting.
        if (!sFitClient.isConnecting() &&
                !sFitClient.isConnected()) {
            sFitClient.connect();
        }
        return sFitClient;
    }

    /**
     * Called only under the class lock. It assigns sFitClient itself and calls connect(), so
     * getFitClient's assignment stores the same object.
     */
    private static GoogleApiClient createFitClient(final Context context) {
        sFitClient = new GoogleApiClient.Builder(context)
                .addApi(Fitness.CONFIG_API)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.SESSIONS_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // A Handler with no looper argument binds to the thread delivering
                        // onConnected.
                        Handler handler = new Handler();
                        // The queue is drained under the same lock as postToFitClient's second
                        // isConnecting() check. A runnable is therefore either queued before the
                        // drain or posted directly because the client is already connected.
                        synchronized (GoogleFitManager.class) {
                            for (Runnable runnable : sRunnables) {
                                handler.post(runnable);
                            }
                            sRunnables.clear();
                        }
                    }

                    // A suspension leaves queued runnables in place until the next onConnected.
                    @Override
                    public void onConnectionSuspended(int cause) {

                    }
                })
                .build();
        sFitClient.connect();
        return sFitClient;
    }
}
