/*
 * Retrofit interface that posts an already serialized byte array of events as JSON to /events and
 * returns the raw response.
 */
package com.dorvofen.core.internal;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.mime.TypedByteArray;

public interface AnalyticsService {
	@Headers({"Content-Type: application/json"})
	@POST("/events")
    Response sendEvents(@Body final TypedByteArray events);
}
