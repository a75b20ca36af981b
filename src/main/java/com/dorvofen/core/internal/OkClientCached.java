package com.dorvofen.core.internal;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit.client.OkClient;
import retrofit.client.Request;

/**
 * Creates an OkClient whose connections use caches.
 */
public class OkClientCached extends OkClient {

    public OkClientCached() {

    }

    /**
     * Constructs an OkClient whose connections use caches.
     * @param okHttpClient an OkHttpClient instance
     */
    public OkClientCached(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }

    /**
     * Turns on HttpURLConnection caching for every request; responses are only reused if a
     * response cache is installed.
     */
    @Override
    protected HttpURLConnection openConnection(final Request request) throws IOException {
        final HttpURLConnection httpUrlConnection = super.openConnection(request);
        httpUrlConnection.setUseCaches(true);
        return httpUrlConnection;
    }

}
