/*
 * Retrofit declarations for the backend. Config, rating and items are GET requests that return
 * Single results, and comment is a form POST that returns a Completable. Search returns one page
 * of results, either by query and page number or by a full next-page URL.
 */
package com.evnelia.sharer.api.service;

import com.evnelia.sharer.api.response.AppConfig;
import com.evnelia.sharer.api.response.ItemsResponse;
import com.evnelia.sharer.api.response.RatingConfigResponse;
import com.evnelia.sharer.util.MediaModels;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The app's backend endpoints behind ApiClient.ConfigRequest.
 */
public interface ConfigService {

    @GET("config")
    Single<AppConfig> getAppConfig(@Query("lang") String lang);

    @GET("rating")
    Single<RatingConfigResponse> getRatingConfig(@Query("lang") String lang);

    @GET("items")
    Single<ItemsResponse> fetchItems(@Query("id") String id);

    @FormUrlEncoded
    @POST("comment")
    Completable sendComment(@Field("lang") String lang, @Field("type") int type, @Field("text") String text);

    @GET("search")
    Single<MediaModels.SearchResult> search(@Query("q") String query, @Query("page") int page, @Query("lang") String lang);

    @GET
    Single<MediaModels.SearchResult> searchPage(@Url String url);
}
