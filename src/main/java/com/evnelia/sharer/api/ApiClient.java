/*
 * Builds three cached Retrofit clients, each with Gson parsing, RxJava2 call adapters and the
 * OkHttp client from MediaResolver.createHttpClient(false), and exposes typed services on them.
 * The suggestion and status services share the client for the public suggest host. The ads service
 * and ConfigRequest share the backend client. The cache service uses a client whose base URL comes
 * from the loaded app config. fetchSuggestions parses the raw suggestion reply, and pollStatus
 * follows a chain of status replies, reporting progress, until one ends the chain.
 */
package com.evnelia.sharer.api;

import android.util.Log;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.evnelia.sharer.AppState;
import com.evnelia.sharer.api.response.AppConfig;
import com.evnelia.sharer.api.response.DownloadStatus;
import com.evnelia.sharer.api.response.ItemsResponse;
import com.evnelia.sharer.api.response.RatingConfigResponse;
import com.evnelia.sharer.api.service.AdsService;
import com.evnelia.sharer.api.service.CacheService;
import com.evnelia.sharer.api.service.ConfigService;
import com.evnelia.sharer.api.service.StatusService;
import com.evnelia.sharer.api.service.SuggestService;
import com.evnelia.sharer.download.rx.MediaResolver;
import com.evnelia.sharer.player.queue.AudioLoader;
import com.evnelia.sharer.util.MediaModels;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ApiClient {

    /**
     * Each is null until the first call of its create method, which builds and stores it; later
     * calls return the stored client.
     */
    private static Retrofit suggestClient;
    private static Retrofit downloadClient;
    private static Retrofit apiClient;

    /**
     * Left null at class load and built by the first getCacheService call, because its client
     * reads the app config, which may not exist yet when the class loads.
     */
    private static CacheService cacheService = null;

    /**
     * Static initializers run in text order, so the second createSuggestClient call gets the
     * client stored by the first, and both services share it.
     */
    public static SuggestService suggestService = createSuggestClient().create(SuggestService.class);
    public static StatusService statusService = createSuggestClient().create(StatusService.class);
    /**
     * Built on the same backend client that ConfigRequest.configService uses.
     */
    public static AdsService adsService = createApiClient().create(AdsService.class);

    private static Retrofit createApiClient() {
        if (apiClient != null) {
            return apiClient;
        }
        final Retrofit.Builder builder = new Retrofit.Builder();

        // Retrofit requires a base URL ending in "/"; relative service paths resolve under it.
        builder.baseUrl("https://backend.example/apiv2/com.evnelia.sharer/");
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.client(MediaResolver.createHttpClient(false));

        return apiClient = builder.build();
    }

    /**
     * The first call builds the download client and the service; later calls return the same
     * instance.
     */
    public static CacheService getCacheService() {
        if (cacheService == null) {
            cacheService = createDownloadClient().create(CacheService.class);
        }
        return cacheService;
    }

    private static Retrofit createDownloadClient() {
        if (downloadClient != null) {
            return downloadClient;
        }
        final Retrofit.Builder builder = new Retrofit.Builder();

        // Read once: AppState's config with its apiV2 block must be loaded before the first
        // getCacheService call, and later config changes do not move this base URL. Retrofit
        // rejects a saveUrl that does not end in "/".
        builder.baseUrl(AppState.getInstance().config.apiV2.saveUrl);
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.client(MediaResolver.createHttpClient(false));

        return downloadClient = builder.build();
    }

    private static Retrofit createSuggestClient() {
        if (suggestClient != null) {
            return suggestClient;
        }
        final Retrofit.Builder builder = new Retrofit.Builder();

        builder.baseUrl("https://suggestqueries.google.com/");
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.client(MediaResolver.createHttpClient(false));

        return suggestClient = builder.build();
    }

    /**
     * The request runs on the io scheduler and results arrive on the main thread, so the map below
     * parses on the main thread.
     */
    public static Flowable<ArrayList<String>>fetchSuggestions(String query, String language) {
        return suggestService.getSuggestions("firefox", language, "yt", query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(body -> {
                    // string() reads the whole body. The reply is a JSON array whose element 1
                    // holds the suggestions, e.g. ["ca",["cat","car"]] gives [cat, car]. A missing
                    // or non-array element 1 makes getJSONArray throw JSONException, which ends
                    // the Flowable with an error.
                    String json = body.string();
                    JSONArray arr = new JSONArray(json);
                    return parseSuggestions(arr.getJSONArray(1));
                });
    }

    /**
     * A null array gives an empty list; each element is added through toString, so a number such
     * as 7 becomes the text "7".
     */
    private static ArrayList<String> parseSuggestions(JSONArray array) throws JSONException {
        ArrayList<String> items = new ArrayList<>();
        if (array == null) {
            return items;
        }

        for (int i = 0; i < array.length(); i++) {
            items.add(array.get(i).toString());
        }

        return items;
    }

    // Reports progress for each response; queued responses are polled again after the given timeout.
    public static Flowable<DownloadStatus> pollStatus(String url, final AudioLoader.ProgressReporter reporter) {
        // Each reply is mapped either to a Flowable of itself, which ends polling, or to a new
        // pollStatus call on the URL it names, so each queued reply adds one more request.
        return statusService.getStatus(url).flatMap(r -> {
            // Progress is reported before the success check, so a reply with success false still
            // updates the reporter.
            switch (r.type) {
                case "error":
                    reporter.report(0, 0);
                    break;
                case "download":
                    reporter.report(4, 100);
                    break;
                case "queued":
                    // A null status reports (0, 0), as an error does, yet the reply still goes on
                    // to the polling switch below.
                    if (r.status == null) {
                        reporter.report(0, 0);
                        break;
                    }

                    // A queued reply whose status matches none of these cases reports nothing.
                    switch (r.status) {
                        case "queued":
                            reporter.report(1, 0);
                            break;
                        case "converting":
                            reporter.report(3, 80);
                            break;
                        case "processing":
                            reporter.report(1, 30);
                            break;
                        case "downloading":
                            reporter.report(2, 60);
                            break;
                    }

                    break;
            }

            Log.d("XXX" + "Response", String.format("%s, type: %s, status: %s",url, r.type, r.status));

            // A reply with success false is emitted as it is and ends polling, whatever its type.
            if (!r.success) {
                return Flowable.just(r);
            }

            switch (r.type) {
                case "download":
                case "error":
                    return Flowable.just(r);
                case "queued":
                    // Blocks the thread running this flatMap for timeout milliseconds, then polls
                    // the URL the reply gave. Example: type queued, status converting and timeout
                    // 2000 reports (3, 80), waits 2 s, then requests r.url.
                    Thread.sleep(r.timeout);
                    return pollStatus(r.url, reporter);
            }

            // A successful reply of any other type ends the Flowable with this error.
            throw new Exception("Unknown type!");
        });
    }

    /**
     * Requests to the app's own backend (the api client's base URL). Each returns the plain Retrofit
     * source: callers pick their schedulers.
     */
    public static class ConfigRequest {

        // Built on first use of ConfigRequest, on the same client as adsService.
        private static final ConfigService configService = createApiClient().create(ConfigService.class);

        public static Single<AppConfig> getAppConfig(String lang) {
            return configService.getAppConfig(lang);
        }

        public static Single<RatingConfigResponse> getConfig(String lang) {
            return configService.getRatingConfig(lang);
        }

        public static Single<ItemsResponse> fetchItems(String id) {
            return configService.fetchItems(id);
        }

        // type: 0 none chosen, 1 comment, 2 problem, 3 copyright
        public static Completable sendComment(String lang, int type, String text) {
            return configService.sendComment(lang, type, text);
        }

        /**
         * The first page is asked by query, page and language; later pages by the nextPage URL of
         * the page before, fetched as it is.
         */
        public static Single<MediaModels.SearchResult> search(String query, int page, String lang, String nextPageUrl) {
            // A non-null nextPageUrl takes priority, and query, page and lang are then ignored.
            if (nextPageUrl != null) {
                return configService.searchPage(nextPageUrl);
            }
            return configService.search(query, page, lang);
        }
    }

}
