/*
 * Stand-in for Google+ sign-in (a sign-in service, not served): the signed-in person and the
 * account it signs in with.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");

    public static final class PeopleApi {
        /**
         * The signed-in player, or null when the client is not connected to Plus.API.
         */
        public static Person getCurrentPerson(GoogleApiClient apiClient) {
            String playerId = GoogleApiClient.getSignedInPlayer();
            if (!apiClient.hasConnectedApi(API) || playerId == null) {
                return null;
            }
            return new Person(playerId);
        }
    }

    public static final class AccountApi {
        public static void clearDefaultAccount(GoogleApiClient apiClient) {
            apiClient.checkConnected(API);
            GoogleApiClient.setSignedInPlayer(null);
        }

        public static PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient apiClient) {
            apiClient.checkConnected(API);
            GoogleApiClient.setSignedInPlayer(null);
            apiClient.disconnect();
            return new PendingResult<Status>(new Status(Status.SUCCESS));
        }
    }
}
