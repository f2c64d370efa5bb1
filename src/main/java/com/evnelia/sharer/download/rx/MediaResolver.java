/*
 * Finds a playable audio or video URL for a MediaInfo by trying, in order, the extractors
 * configured in AppState, and appends the first stream found to the MediaInfo's lists. resolve is
 * a repeat loop. Each pass runs extractor number tryCounting: "api" polls ApiClient, "record" runs
 * the conversion loop in resolveMedia, and any other type loads a WebDownloadObservable.
 * onExtractorResult then advances the counter and sets hasFinished. resolveMedia is a second
 * repeat loop over requestConversion, which chains fetchSession (cached in AppState.playbackInfo),
 * fetchDownloadLinks and a fetch request, sleeping for the server-given timeout between polls.
 * Failures are mostly turned into empty Params or the unchanged MediaInfo instead of errors, and
 * progress goes out through the reporter.
 */
package com.evnelia.sharer.download.rx;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.evnelia.sharer.AppState;
import com.evnelia.sharer.api.ApiClient;
import com.evnelia.sharer.api.response.DownloadStatus;
import com.evnelia.sharer.api.response.Params;
import com.evnelia.sharer.media.AudioStream;
import com.evnelia.sharer.media.ExtractorConfig;
import com.evnelia.sharer.media.MediaFormat;
import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.media.StreamType;
import com.evnelia.sharer.media.VideoStream;
import com.evnelia.sharer.player.queue.AudioLoader;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BooleanSupplier;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class MediaResolver {

    private static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Read once when the class loads, so a later change of the system locale does not show up in
     * fetchSession's display_name.
     */
    private static Locale locale = Resources.getSystem().getConfiguration().locale;

    /**
     * Every call builds a new client, and the callers here create one per request.
     */
    public static OkHttpClient createHttpClient(boolean _withLogging) {

        ConnectionSpec.Builder connectionSpecBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        connectionSpecBuilder.supportsTlsExtensions(true);
        connectionSpecBuilder.tlsVersions(
                TlsVersion.TLS_1_2,
                TlsVersion.TLS_1_1,
                TlsVersion.TLS_1_0
        );
        connectionSpecBuilder.cipherSuites(
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_RC4_128_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_RC4_128_SHA, CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA
        );
        ConnectionSpec spec = connectionSpecBuilder.build();
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // The custom spec is offered first, with COMPATIBLE_TLS as the fallback for servers that
        // accept none of its suites.
        httpClientBuilder.connectionSpecs(Arrays.asList(spec, ConnectionSpec.COMPATIBLE_TLS));
        if (!_withLogging) {
            // A network interceptor runs once per network hop, so every redirect hop's URL is
            // logged as a warning.
            httpClientBuilder.addNetworkInterceptor(chain -> {
                logWarning("redirect: " + chain.request().url().toString());
                return chain.proceed(chain.request());
            });
        } else {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // request bodies carry pass codes, so only the request and response lines are logged
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            // Added as an application interceptor before the rewriting one below, so with logging
            // on the logged request line shows the URL before it is rewritten.
            httpClientBuilder.addInterceptor(httpLoggingInterceptor);
        }
        // Stand-in setting (README): while the JVM system property sharer.server is set, e.g.
        // http://127.0.0.1:18080, every request goes to the replacement server on this machine:
        // scheme, host and port rewritten, path and query kept, the original host sent in header
        // X-Original-Host. It is read here only: per request, so clients built earlier follow a
        // server on a new port, and at build, where the server's plain http needs CLEARTEXT.
        if (System.getProperty("sharer.server") != null) {
            // This replaces both specs set above, leaving only CLEARTEXT for the life of this
            // client.
            httpClientBuilder.connectionSpecs(java.util.Collections.singletonList(okhttp3.ConnectionSpec.CLEARTEXT));
        }
        // Added last among the application interceptors, so it runs after the logging interceptor
        // and just before the network layer.
        httpClientBuilder.addInterceptor(chain -> {
            okhttp3.Request request = chain.request();
            okhttp3.HttpUrl server = okhttp3.HttpUrl.parse(System.getProperty("sharer.server", ""));
            // A property that is absent or does not parse as an HTTP URL leaves the request
            // untouched.
            if (server == null) {
                return chain.proceed(request);
            }
            okhttp3.HttpUrl url = request.url().newBuilder()
                    .scheme(server.scheme()).host(server.host()).port(server.port()).build();
            return chain.proceed(request.newBuilder().url(url).header("X-Original-Host", request.url().host()).build());
        });
        return httpClientBuilder.build();
    }

    /**
     * Runs the configured extractors one per pass until one yields a stream or the list is used
     * up, and emits the same videoInfo object it was given.
     */
    public static Single<MediaInfo> resolve(Context context,
                                                     MediaInfo videoInfo,
                                                     StreamType type,
                                                     AudioLoader.ProgressReporter reporter) {


        // Both atomics are created once per resolve call and captured by every pass of the repeat
        // below. Subscribing twice to the returned Single would therefore continue from the old
        // counter and flag.
        AtomicInteger tryCounting = new AtomicInteger(0);
        AtomicBoolean hasFinished = new AtomicBoolean(false);

        // repeatUntil re-subscribes this whole chain after each pass until hasFinished is set.
        // Single.just re-emits videoInfo each time, and the flatMap re-reads tryCounting to pick
        // the next extractor.
        return Single.just(videoInfo)
                /**
                 * Try with all extractors
                 */
                .flatMap((Function) (Function<MediaInfo, SingleSource>) mediaInfo -> {

                    ExtractorConfig _webExtractor = null;

                    if (type == StreamType.AUDIO_STREAM) {
                        // When the counter is past the end of the list, _webExtractor stays null
                        // and the pass just returns videoInfo.
                        if (tryCounting.get() < AppState.getInstance().config.extractors.audioExtractors.size())
                            _webExtractor = AppState.getInstance().config.extractors.audioExtractors.get(tryCounting.get());

                    } else {
                        if (tryCounting.get() < AppState.getInstance().config.extractors.videoExtractors.size())
                            _webExtractor = AppState.getInstance().config.extractors.videoExtractors.get(tryCounting.get());

                    }

                    if (_webExtractor != null) {
                        logDebug(String.format("Trying %s now!", _webExtractor.type));
                        if (_webExtractor.type.equals("api")) {
                            // lastOrError keeps only the final status of the poll. Any error,
                            // including an empty poll, is replaced by a new DownloadStatus, so
                            // this pass reaches onExtractorResult instead of onResolveError. The
                            // third argument is the inverse of the extractor's checkMimeType.
                            return ApiClient.pollStatus(AppState.buildStreamUrl(type, videoInfo.getLabel(), !_webExtractor.checkMimeType), reporter).lastOrError().onErrorReturn(throwable -> new DownloadStatus())
                                    .flatMap((Function) (Function<DownloadStatus, SingleSource>) downloadStatus -> {
                                        // A stream is added only for a successful status of type
                                        // "download"; every other status falls through and returns
                                        // videoInfo unchanged.
                                        if (downloadStatus.success && downloadStatus.type.equals("download")) {
                                            if (type == StreamType.AUDIO_STREAM) {
                                                AudioStream _stream = new AudioStream(
                                                        downloadStatus.url,
                                                        MediaFormat.MP3,
                                                        250,
                                                        "api"
                                                );
                                                videoInfo.getAudioStreams().add(_stream);
                                            } else {
                                                VideoStream _stream = new VideoStream(
                                                        downloadStatus.url,
                                                        MediaFormat.MPEG_4,
                                                        "800x600"
                                                );
                                                videoInfo.getVideoStreams().add(_stream);
                                            }
                                            // Code 4 is reported only when a stream was added.
                                            reporter.report(4, 100);

                                        }
                                        return Single.just(videoInfo);
                                    });
                        }
                        // The "api" case has already returned, so this test only separates
                        // "record" from the web extractors.
                        if (_webExtractor.type.equals("record")) {
                            // resolveMedia catches its own errors, so a failing record extractor
                            // still hands a normal result to onExtractorResult and the next
                            // extractor is tried.
                            return resolveMedia(
                                    context,
                                    videoInfo,
                                    type,
                                    reporter
                            );
                        } else {

                            // Errors from a web extraction, such as a failing load, are not caught
                            // on this path and reach onResolveError, which ends the whole loop.
                            return startWebExtraction(
                                    _webExtractor,
                                    context,
                                    videoInfo,
                                    type,
                                    reporter
                            );
                        }
                    } else {
                        // This pass adds no stream; onExtractorResult then sees the counter at or
                        // past the list size and finishes.
                        return Single.just(videoInfo);
                    }
                })
                /**
                 * Try next extractor
                 */
                .map((Function<MediaInfo, MediaInfo>) result -> onExtractorResult(tryCounting, type, hasFinished, videoInfo, result))
                /**
                 * if something went wrong, just forget it. :(
                 */
                .onErrorReturn((Function<Throwable, MediaInfo>) throwable -> onResolveError(hasFinished, reporter, videoInfo, throwable))
                .repeatUntil((BooleanSupplier) hasFinished::get)
                .lastOrError();
    }

    public static void logWarning(String text) {
        Log.w("XXXResponse", text);
    }

    /**
     * Returns the session Params cached in AppState when present. Otherwise it posts the app info
     * once and caches the parsed result, but only after all five keys parsed and setEnabled(true)
     * was set. Every failure yields a new Params instead of an error and is not cached, so the
     * next call tries the network again.
     */
    private static Single<Params> fetchSession() {
        if (AppState.getInstance().playbackInfo != null)
            return Single.just(AppState.getInstance().playbackInfo);

        // Wrapping the work in Single.just(1).flatMap defers the blocking execute() until
        // subscription, so it runs on the io thread chosen by subscribeOn below.
        return Single.just(1)
                .flatMap((Function) new Function<Integer, SingleSource>() {
                    @Override
                    public SingleSource apply(Integer integer) throws Exception {
                        OkHttpClient httpClient = createHttpClient(false);

                        JSONObject obj = new JSONObject();
                        obj.put("display_name", locale.getDisplayName(new Locale("en")));
                        // passme is sent as an Integer, so the JSON body carries a number rather
                        // than a string.
                        obj.put("passme", Integer.valueOf(AppState.getInstance().config.appInfo.passCode));
                        obj.put("package", AppState.getInstance().config.appInfo.packageName);
                        obj.put("versionName", AppState.getInstance().config.appInfo.versionName);
                        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, obj.toString());

                        Request.Builder builder = new Request.Builder();
                        builder.url(AppState.getInstance().config.appInfo.url);
                        builder.post(body);
                        Request request = builder.build();

                        try {
                            Response response = httpClient.newCall(request).execute();
                            if (response.body() != null) {
                                String postResponse = response.body().string();

                                // getString throws JSONException when any of the five keys is
                                // missing; the catch below then returns an empty Params and
                                // nothing is cached.
                                JSONObject jsonRootObject = new JSONObject(postResponse);
                                Params params = new Params();
                                params.setEnabled(true);
                                params.put("downUrl", jsonRootObject.getString("downUrl"));
                                params.put("zamankontrol", jsonRootObject.getString("zamankontrol"));
                                params.put("arabulpasskoy", jsonRootObject.getString("arabulpasskoy"));
                                params.put("birpassbk1", jsonRootObject.getString("birpassbk1"));
                                params.put("fbiprepass2", jsonRootObject.getString("fbiprepass2"));
                                AppState.getInstance().playbackInfo = params;

                                return Single.just(params);

                            } else {
                                return Single.just(new Params());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Single.just(new Params());
                        }
                    }
                }).subscribeOn(Schedulers.io()).onErrorReturn(new Function<Throwable, Params>() {
                    // Catches errors the inner try does not cover, such as one thrown while
                    // building the JSON body, so the Single never fails.
                    @Override
                    public Params apply(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        return new Params();
                    }
                });
    }

    /**
     * Exchanges the session values birpassbk1 and fbiprepass2 for the hash and site values that
     * requestConversion needs. The result is not cached, so every conversion poll makes this
     * request again.
     */
    private static Single<Params> fetchDownloadLinks(Params downResponse) {

        return Single.just(1).flatMap((Function) new Function<Integer, SingleSource>() {
            @Override
            public SingleSource apply(Integer integer) throws Exception {
                // downResponse.enabled is true only after fetchSession succeeded or returned the
                // cached session.
                if (!downResponse.enabled) {
                    logError("TubResponse is not success");
                    return Single.just(new Params());
                }

                OkHttpClient httpClient = createHttpClient(false);

                JSONObject obj = new JSONObject();
                // The package value sent here is a fixed literal, unlike fetchSession, which sends
                // the configured package name.
                obj.put("PackageSHA2048key", "com.example.app");
                obj.put("Primerdifpass1", downResponse.getString("birpassbk1"));
                obj.put("Secpass2key", downResponse.getString("fbiprepass2"));
                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, obj.toString());

                Request.Builder builder = new Request.Builder();
                // The endpoint URL comes from the session's downUrl rather than from config.
                builder.url(downResponse.getString("downUrl"));
                builder.post(body);
                Request request = builder.build();

                try {
                    Response response = httpClient.newCall(request).execute();
                    if (response.body() != null) {
                        String postResponse = response.body().string();
                        Log.d("XXXRESPONSE", postResponse);
                        // All six keys must be present, or getString throws and an empty Params is
                        // returned.
                        JSONObject jsonRootObject = new JSONObject(postResponse);
                        Params params = new Params();
                        params.setEnabled(true);
                        params.put("hash", jsonRootObject.getString("hash"));
                        params.put("hash_yedek", jsonRootObject.getString("hash_yedek"));
                        params.put("site", jsonRootObject.getString("site"));
                        params.put("site_yedek", jsonRootObject.getString("site_yedek"));
                        params.put("site_mp4", jsonRootObject.getString("site_mp4"));
                        params.put("site_mp4_yedek", jsonRootObject.getString("site_mp4_yedek"));
                        return Single.just(params);

                    } else {
                        return Single.just(new Params());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return Single.just(new Params());
                }
            }
        }).subscribeOn(Schedulers.io()).onErrorReturn(new Function<Throwable, Params>() {
            @Override
            public Params apply(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                return new Params();
            }
        });
    }

    /**
     * Runs one full session, links and fetch round and returns the server's status fields as
     * Params. isAlternative picks hash_yedek over hash.
     */
    private static Single<Params> requestConversion(String videoId, StreamType type, boolean isAlternative) {

        return fetchSession()
                .flatMap((Function) (Function<Params, Single>) downRes -> fetchDownloadLinks(downRes)).flatMap((Function) new Function<Params, SingleSource>() {
                    @Override
                    public SingleSource apply(Params downResponse) throws Exception {
                        if (!downResponse.enabled) {
                            logError("DownResponse is not success");
                            return Single.just(new Params());
                        }
                        OkHttpClient httpClient = createHttpClient(false);
                        String siteUrl;
                        String format;
                        // Audio uses the site URL with no extra parameter. Video uses site_mp4 and
                        // appends &type=mp4.
                        if (type == StreamType.AUDIO_STREAM) {
                            siteUrl = downResponse.getString("site");
                            format = "";
                        } else {
                            siteUrl = downResponse.getString("site_mp4");
                            format = "&type=mp4";
                        }

                        String hash;
                        if (isAlternative) {
                            hash = downResponse.getString("hash_yedek");
                        } else {
                            hash = downResponse.getString("hash");
                        }
                        String youtubeUri = String.format(siteUrl + "fetch?v=%s&%s%s",
                                URLEncoder.encode("https://www.youtube.com/watch?v=" + videoId, "UTF-8"),
                                hash,
                                format);
                        logError("URL IS=>" + youtubeUri);
                        Request.Builder builder = new Request.Builder();
                        builder.url(youtubeUri);
                        builder.get();
                        Request request = builder.build();

                        try {
                            Response response = httpClient.newCall(request).execute();
                            if (response.body() != null) {
                                String postResponse = response.body().string();
                                Log.d("XXXRESPONSE", postResponse);
                                JSONObject jsonRootObject = new JSONObject(postResponse);
                                Params params = new Params();

                                // Each field gets a default when absent: "" for strings and 0 for
                                // numbers. resolveMedia can then call getString and getInt without
                                // checking; for example, a reply with only status "ok" gives
                                // step_id "" and ready 0.
                                params.put("status", jsonRootObject.has("status") ? jsonRootObject.getString("status") : "");
                                params.put("step_id", jsonRootObject.has("step_id") ? jsonRootObject.getString("step_id") : "");
                                params.put("url", jsonRootObject.has("url") ? jsonRootObject.getString("url") : "");
                                params.put("video_url", jsonRootObject.has("video_url") ? jsonRootObject.getString("video_url") : "");
                                params.put("step_progress", Integer.valueOf(jsonRootObject.has("step_progress") ? jsonRootObject.getInt("step_progress") : 0));
                                params.put("progress", Integer.valueOf(jsonRootObject.has("progress") ? jsonRootObject.getInt("progress") : 0));
                                // The boolean ready is stored as 1 or 0, which resolveMedia
                                // compares with <= 0.
                                params.put("ready", Integer.valueOf(jsonRootObject.has("ready") ? (jsonRootObject.getBoolean("ready") ? 1 : 0) : 0));
                                params.put("message", jsonRootObject.has("message") ? jsonRootObject.getString("message") : "");
                                params.put("timeout", Integer.valueOf(jsonRootObject.has("timeout") ? jsonRootObject.getInt("timeout") : 0));

                                logError("status=>" + params.getString("status") + " | step=>" + params.getString("step_id") + " | progress=>" + params.getInt("progress") + " | step_progress=>" + params.getInt("step_progress"));

                                // A "disabled" message triggers one retry with the alternative
                                // hash. The nested call passes true, so it never recurses again,
                                // and it repeats the session lookup and link request as well.
                                if (!isAlternative && params.getString("message").contains("disabled"))
                                    return requestConversion(videoId, type, true);

                                return Single.just(params);
                            } else {
                                return Single.just(new Params());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Single.just(new Params());
                        }
                    }
                }).subscribeOn(Schedulers.io());
    }

    /**
     * subscribeOn(mainThread) makes subscribeActual, which creates the DownloadWebView, run on the
     * main thread. observeOn(io) moves the emitted MediaInfo back off it.
     */
    private static Single<MediaInfo> startWebExtraction(ExtractorConfig _webExtractor,
                                                   Context context,
                                                   MediaInfo videoInfo,
                                                   StreamType type,
                                                   AudioLoader.ProgressReporter reporter) {
        return Single.fromPublisher(new WebDownloadObservable(
                context,
                reporter,
                type,
                _webExtractor,
                videoInfo))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io());
    }

    /**
     * Polls the conversion service until a terminal state sets hasFinished. Each pass is a
     * complete requestConversion round, and waiting passes return videoInfo without a stream.
     */
    public static Single<MediaInfo> resolveMedia(Context context,
                                            MediaInfo videoInfo,
                                            StreamType type,
                                            AudioLoader.ProgressReporter reporter) {
        // The flag is scoped to this call, so ending the polling loop never ends resolve's
        // extractor loop.
        AtomicBoolean hasFinished = new AtomicBoolean(false);

        return requestConversion(videoInfo.getLabel(), type, false)
                .flatMap((Function) (Function<Params, SingleSource>) params -> {
                    // Replies that could not be fetched or parsed come back as an empty Params,
                    // which ends up in one of the terminal branches below.
                    if (params.getString("status") != null) {
                        if (params.getString("status").equalsIgnoreCase("ok")) {
                            // The conversion counts as finished when step_id is "done" or ready is
                            // above zero. Otherwise the pass waits and polls again.
                            if (!params.getString("step_id").equalsIgnoreCase("done") &&
                                    params.getInt("ready") <= 0) {
                                if (params.getString("step_id").equalsIgnoreCase("converting") ||
                                        params.getString("step_id").equalsIgnoreCase("fetching_information")) {
                                    logWarning("converting, step_progress:" + params.getInt("step_progress") + ", will wait " + params.getInt("timeout") + " sec");
                                    // This blocks the io thread running the chain for timeout
                                    // seconds. For example, timeout 5 sleeps 5000 ms, while 0
                                    // polls again at once.
                                    Thread.sleep(params.getInt("timeout") * 1000);

                                    reporter.report(3, params.getInt("step_progress"));

                                    return Single.just(videoInfo);
                                } else {
                                    logError("step_id is undefined, will finish progress [" + params.getString("step_id") + "]");

                                    // An unknown step while not ready ends polling with no stream,
                                    // so resolve moves on to the next extractor.
                                    hasFinished.set(true);

                                    reporter.report(-1, params.getInt("progress"));

                                    return Single.just(videoInfo);
                                }
                            } else {

                                logError("success url:" + params.getString("url"));
                                logError("success video_url:" + params.getString("video_url"));
                                hasFinished.set(true);

                                reporter.report(4, params.getInt("progress"));

                                if (type == StreamType.AUDIO_STREAM) {
                                    AudioStream _stream = new AudioStream(
                                            String.format("https:%s", params.getString("url")),
                                            MediaFormat.MP3,
                                            250,
                                            "record"
                                    );
                                    videoInfo.getAudioStreams().add(_stream);
                                } else {
                                    VideoStream _stream = new VideoStream(
                                            String.format("https:%s", params.getString("video_url")),
                                            MediaFormat.MPEG_4,
                                            "800x600"
                                    );
                                    videoInfo.getVideoStreams().add(_stream);
                                }

                                return Single.just(videoInfo);
                            }
                        } else if (params.getString("status").equalsIgnoreCase("timeout") ||
                                params.getString("status").equalsIgnoreCase("queued") ||
                                params.getString("status").equalsIgnoreCase("downloading")) {
                            // Every step in these waiting states takes the same action: sleep for
                            // timeout seconds, report code 1 with step_progress, and poll again.
                            if (params.getString("step_id").equalsIgnoreCase("waiting_for_worker")) {
                                logWarning("waiting for worker, will wait " + params.getInt("timeout") + " sec");
                                Thread.sleep(params.getInt("timeout") * 1000);

                                reporter.report(1, params.getInt("step_progress"));

                                return Single.just(videoInfo);

                            } else if (params.getString("step_id").equalsIgnoreCase("in_queue") ||
                                    params.getString("step_id").equalsIgnoreCase("fetching_information")) {
                                logWarning("waiting in queue, will wait " + params.getInt("timeout") + " sec");
                                Thread.sleep(params.getInt("timeout") * 1000);

                                reporter.report(1, params.getInt("step_progress"));

                                return Single.just(videoInfo);

                            } else {
                                logWarning("waiting in queue, will wait " + params.getInt("timeout") + " sec");
                                Thread.sleep(params.getInt("timeout") * 1000);

                                reporter.report(1, params.getInt("step_progress"));

                                return Single.just(videoInfo);
                            }
                        } else if (params.getString("status").equalsIgnoreCase("error")) {
                            // Both error branches stop polling with code -1 and no stream; only
                            // the logged text differs.
                            if (params.getString("message").contains("60 minutes")) {
                                logError("status is error, will finish progress [" + params.getString("status") + "]");
                                hasFinished.set(true);

                                reporter.report(-1, params.getInt("progress"));

                                return Single.just(videoInfo);
                            } else {
                                logError("status is error, will try alternative [" + params.getString("status") + "]");
                                hasFinished.set(true);

                                reporter.report(-1, params.getInt("progress"));

                                return Single.just(videoInfo);
                            }
                        } else {
                            // Any other status, including the "" default for a reply without one,
                            // ends polling.
                            logError("status is undefined, will finish progress [" + params.getString("status") + "]");

                            hasFinished.set(true);
                            reporter.report(-1, params.getInt("progress"));

                            return Single.just(videoInfo);
                        }
                    } else {
                        // A null status ends polling with code -1.
                        logError("status is null, will finish progress");
                        hasFinished.set(true);
                        reporter.report(-1, params.getInt("progress"));
                        return Single.just(videoInfo);
                    }
                })
                .onErrorReturn((Function<Throwable, MediaInfo>) throwable -> onConversionError(hasFinished, reporter, videoInfo, throwable))
                .repeatUntil((BooleanSupplier) hasFinished::get)
                .lastOrError();
    }

    public static void logInfo(String text) {
        Log.d("XXXResponse", text);
    }

    public static void logError(String text) {
        Log.e("XXXResponse", text);
    }

    static void logDebug(String text) {
        Log.d("AUDIO_SOURCE_MANAGER", text);
    }

    /**
     * Ends the whole extractor loop, not just the current extractor, so an error in one web
     * extraction skips all the ones after it. Streams added earlier stay on the returned
     * videoInfo.
     */
    static MediaInfo onResolveError(AtomicBoolean hasFinished,
                                    AudioLoader.ProgressReporter reporter,
                                    MediaInfo videoInfo,
                                    Throwable throwable) {
        throwable.printStackTrace();
        logDebug(String.format("error happened => %s", throwable.getMessage()));
        hasFinished.set(true);
        reporter.report(-1, 0);
        return videoInfo;
    }

    /**
     * Ends only resolveMedia's polling loop. Because the result goes back to resolve as a normal
     * item, the next extractor is still tried.
     */
    static MediaInfo onConversionError(AtomicBoolean hasFinished,
                                       AudioLoader.ProgressReporter reporter,
                                       MediaInfo videoInfo,
                                       Throwable throwable) {
        throwable.printStackTrace();
        hasFinished.set(true);
        reporter.report(-1, 0);
        return videoInfo;
    }

    // Moves on to the next extractor; stops once none is left or a stream was found
    static MediaInfo onExtractorResult(AtomicInteger tryCounting,
                                       StreamType type,
                                       AtomicBoolean hasFinished,
                                       MediaInfo videoInfo,
                                       MediaInfo result) {
        // The counter moves on after every pass, whether or not the pass found anything. For
        // example, with 3 audio extractors the third pass brings it to 3, which ends the loop.
        tryCounting.set(tryCounting.get() + 1);
        if (type == StreamType.AUDIO_STREAM) {
            if (tryCounting.get() >= AppState.getInstance().config.extractors.audioExtractors.size()) {
                hasFinished.set(true);
                logDebug(String.format("end of extractors."));
            }
        } else if (tryCounting.get() >= AppState.getInstance().config.extractors.videoExtractors.size()) {
            hasFinished.set(true);
            logDebug(String.format("end of extractors."));
        }
        // Any stream already in the list ends the loop, including one that was there before
        // resolve started.
        if (type == StreamType.AUDIO_STREAM) {
            if (videoInfo.getAudioStreams().size() > 0) {
                hasFinished.set(true);
                logDebug(String.format("success!"));
            }
        } else if (videoInfo.getVideoStreams().size() > 0) {
            hasFinished.set(true);
            logDebug(String.format("success!"));
        }
        return result;
    }

}
