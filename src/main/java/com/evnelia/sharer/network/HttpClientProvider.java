/*
 * A static holder for one OkHttpClient. Each initClient call builds a new client through
 * MediaResolver.createHttpClient(false) and replaces the stored one. getClient returns that
 * client, or null before the first initClient call.
 */
package com.evnelia.sharer.network;

import com.evnelia.sharer.download.rx.MediaResolver;

import okhttp3.OkHttpClient;

/**
 * Holds the HTTP client MainActivity hands to DataSourceProvider. It comes from the app's one
 * client factory, MediaResolver.createHttpClient; no other client is built here.
 */
public class HttpClientProvider {
    private static OkHttpClient client;

    /**
     * The only caller passes a null builder; the client is always the factory's.
     */
    public static void initClient(OkHttpClient.Builder builder) {
        client = MediaResolver.createHttpClient(false);
    }

    public static OkHttpClient getClient() {
        return client;
    }
}
