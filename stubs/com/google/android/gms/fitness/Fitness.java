/*
 * Stand-in for Google Play services, which no registry serves: own code with only the members
 * that the app calls. It keeps what the app hands it in memory, so a run can read it.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.ArrayList;
import java.util.List;

/** The Fit APIs of a signed-in account: every call succeeds and is kept as given. */
public class Fitness {
    public static final String CONFIG_API = "Fitness.CONFIG_API";
    public static final String RECORDING_API = "Fitness.RECORDING_API";
    public static final String SESSIONS_API = "Fitness.SESSIONS_API";

    public static final Recording RecordingApi = new Recording();
    public static final Sessions SessionsApi = new Sessions();
    public static final Config ConfigApi = new Config();

    public static class Recording {
        public final List<DataType> subscriptions = new ArrayList<>();

        public synchronized PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
            subscriptions.add(dataType);
            return new PendingResult<>(Status.SUCCESS);
        }
    }

    public static class Sessions {
        public final List<Session> started = new ArrayList<>();
        public final List<String> stopped = new ArrayList<>();
        public final List<SessionInsertRequest> inserted = new ArrayList<>();

        public synchronized PendingResult<Status> startSession(GoogleApiClient client, Session session) {
            started.add(session);
            return new PendingResult<>(Status.SUCCESS);
        }

        public synchronized PendingResult<Status> stopSession(GoogleApiClient client, String identifier) {
            stopped.add(identifier);
            return new PendingResult<>(Status.SUCCESS);
        }

        public synchronized PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
            inserted.add(request);
            return new PendingResult<>(Status.SUCCESS);
        }
    }

    public static class Config {
        public int disableFitCount;

        public synchronized PendingResult<Status> disableFit(GoogleApiClient client) {
            disableFitCount++;
            return new PendingResult<>(Status.SUCCESS);
        }
    }
}
