/*
 * A Retrofit GET for autocomplete suggestions. It returns the raw body so the caller parses the
 * JSON array itself, and passes client, hl, ds and q straight through as query parameters.
 */
package com.evnelia.sharer.api.service;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Search suggestions; the body is a JSON array ["query", ["suggestion", ...]].
 */
public interface SuggestService {

    @GET("complete/search")
    Flowable<ResponseBody> getSuggestions(@Query("client") String client,
                                          @Query("hl") String language,
                                          @Query("ds") String ds,
                                          @Query("q") String query);
}
