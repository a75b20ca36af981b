package com.dorvofen.core.internal;

import android.content.Context;

import retrofit.RestAdapter;
import retrofit.client.Client;

/**
 * Builds the retrofit services that talk to the Dorvofen servers.
 */
public final class ServerUtilities {

    private ServerUtilities() {
    }

    /**
     * A service of the given type for baseUrl. It uses the client set with
     * CoreFactory.setTestClient, else a cached OkHttp client.
     */
    public static <T> T getRestService(Context context, String body, String baseUrl,
                                       String httpMethod, Class<T> service) {
        Client client = CoreFactory.getInstance().getTestClient();
        return new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setClient(client != null ? client : new OkClientCached())
                .build()
                .create(service);
    }
}
