/*
 * Builds OkHttp clients that share one process-wide disk cache and opens connections that may be
 * answered from stale entries. Builder starts from a client with no cache. Its setters fill in
 * context, size, URL and time-to-live. build() creates the static Cache under the context's cache
 * directory in "http-cache" on first use and attaches it. getTTLedConnection opens the configured
 * URL through OkUrlFactory, and flush empties and recreates the shared cache.
 */
package com.dorvofen.core;

import android.content.Context;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpClientCached {
    //config
    private final long DEFAULT_CACHE_DIR_SIZE = 10 * 1024 * 1024;
    /**
     * One day: 24 * 60 * 60 = 86400 seconds.
     */
    private final int DEFAULT_TTL = 24 * 60 * 60;//in seconds
    private Context context;
    private File httpCacheDir;
    private OkHttpClient okHttpClient;
    private URL url;
    /**
     * Static, so every instance attaches the same Cache; only the first build or a later flush
     * sets its size.
     */
    private static Cache cache;
    private long size = DEFAULT_CACHE_DIR_SIZE;
    private int ttl = DEFAULT_TTL; //in seconds

    private OkHttpClientCached() {
        okHttpClient = new OkHttpClient();
    }

    private OkHttpClientCached(Context context, long size, int ttl) {
        this.size = size;
        this.ttl = ttl;
        httpCacheDir = new File(context.getCacheDir(), "http-cache");

        try {
            if (cache == null) {
                synchronized (OkHttpClientCached.class) {
                    if (cache == null) {
                        cache = new Cache(httpCacheDir, size);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        okHttpClient = new OkHttpClient();
        okHttpClient.setCache(cache);
    }

    /**
     * Needs a context because build() reads its cache directory when no cache exists yet.
     */
    public static final void flushCache(Context context) {
        new Builder()
                .setContext(context)
                .build()
                .flush();
    }

    /**
     * Deletes all stored responses, then recreates the cache in the same directory with this
     * instance's size and gives this instance a fresh client using it. Does nothing while no cache
     * exists, and exceptions are only printed.
     */
    public void flush() {
        try {
            if (cache != null) {
                cache.flush();
                cache.delete();
                cache = new Cache(cache.getDirectory(), size);
                okHttpClient = new OkHttpClient();
                okHttpClient.setCache(cache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getCacheSize() {
        return size;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public int getTTL() {
        return ttl;
    }

    /**
     * Requires a URL from setTTL or setUlr; with the default ttl the header reads max-stale=86400,
     * so the cache may serve responses up to a day past expiry.
     */
    public HttpURLConnection getTTLedConnection() {
        HttpURLConnection connection = new OkUrlFactory(getOkHttpClient()).open(this.url);
        //accept stale cached responses up to ttl seconds old
        connection.setRequestProperty("Cache-Control", String.format("max-stale=%d", this.ttl));

        return connection;
    }


    public static class Builder {
        private OkHttpClientCached okHttpClientCached;

        public Builder() {
            okHttpClientCached = new OkHttpClientCached();
        }

        public OkHttpClientCached build() {
            try {
                //one default cache for all
                if (okHttpClientCached.cache == null) {
                    synchronized (OkHttpClientCached.class) {
                        if (okHttpClientCached.cache == null) {
                            // setContext must be called before build() while the cache is unset,
                            // or this dereferences a null context.
                            okHttpClientCached.httpCacheDir = new File(okHttpClientCached.context.getCacheDir(), "http-cache");
                            okHttpClientCached.cache = new Cache(okHttpClientCached.httpCacheDir, okHttpClientCached.size);
                        }
                    }
                }
                okHttpClientCached.okHttpClient.setCache(okHttpClientCached.cache);
            } catch (IOException e) {
                e.printStackTrace();
                // Callers get null when the cache cannot be created.
                return null;
            }
            return okHttpClientCached;
        }

        /**
         * Once the shared cache exists, this changes only what getCacheSize reports and the size a
         * later flush uses.
         */
        public Builder setCacheSize(long size) {
            okHttpClientCached.size = size;
            return this;
        }

        public Builder setContext(Context context) {
            okHttpClientCached.context = context;
            return this;
        }

        public Builder setTTL(URL url, int ttl) {
            assert (null != url);
            okHttpClientCached.url = url;
            okHttpClientCached.ttl = ttl;
            return this;
        }

        public Builder setUlr(URL url) {
            assert (null != url);
            okHttpClientCached.url = url;
            return this;
        }
    }

}
