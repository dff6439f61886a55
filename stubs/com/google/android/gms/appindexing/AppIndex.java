/*
 * Imitates App Indexing: start and end return a Status that succeeds only on a connected client,
 * and API is a plain Object, not Play services' Api.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' App Indexing API, which can't be had here: start and end
 * succeed only on a connected client.
 */
public final class AppIndex {
    public static final Object API = new Object();

    public interface AppIndexApi {
        PendingResult<Status> start(GoogleApiClient client, Action action);

        PendingResult<Status> end(GoogleApiClient client, Action action);
    }

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            return result(client, "start " + action.title);
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            return result(client, "end " + action.title);
        }
    };

    private static PendingResult<Status> result(GoogleApiClient client, String call) {
        boolean connected = client.isConnected();
        return new PendingResult<Status>(new Status(connected, call + (connected ? "" : ": client not connected")));
    }
}
