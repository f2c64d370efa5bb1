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
import com.evnelia.sharer.player.audio.AudioLoader;

import f.a.q;
import f.a.w.c_2;

import g.a0;
import g.b0;
import g.c0;
import g.f0;
import g.h0.a;
import g.h_2;
import g.k;
import g.v;
import g.x;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class MediaResolver {

    private static v JSON_MEDIA_TYPE = v.a("application/json; charset=utf-8");
    private static Locale locale = Resources.getSystem().getConfiguration().locale;

    public static x createHttpClient(boolean _withLogging) {

        k.a connectionSpecBuilder = new k.a(k.h);
        connectionSpecBuilder.a(true);
        connectionSpecBuilder.a(
                f0.TLS_1_2,
                f0.TLS_1_1,
                f0.TLS_1_0
        );
        connectionSpecBuilder.a(
                h_2.s, h_2.u, h_2.l,
                h_2.o, h_2.n, h_2.q, h_2.r,
                h_2.m, h_2.p, h_2.g, h_2.f,
                h_2.i
        );
        k spec = connectionSpecBuilder.a();
        x.b httpClientBuilder = new x.b();
        httpClientBuilder.a(Arrays.asList(spec, k.i));
        if (_withLogging) {
            httpClientBuilder.b(chain -> {
                logWarning("redirect: " + chain.d().g().toString());
                return chain.a(chain.d());
            });
        } else {
            a httpLoggingInterceptor = new a();
            // request bodies carry pass codes, so only the request and response lines are logged
            httpLoggingInterceptor.a(a.a_2.BASIC);
            httpClientBuilder.a(httpLoggingInterceptor);
        }
        return httpClientBuilder.a();
    }

    public static q<MediaInfo> resolve(Context context,
                                                     MediaInfo videoInfo,
                                                     StreamType type,
                                                     AudioLoader.ProgressReporter reporter) {


        AtomicInteger tryCounting = new AtomicInteger(0);
        AtomicBoolean hasFinished = new AtomicBoolean(false);

        return q.a(videoInfo)
                /**
                 * Try with all extractors
                 */
                .a((f.a.w.e_2) (f.a.w.e_2<MediaInfo, f.a.s>) mediaInfo -> {

                    ExtractorConfig _webExtractor = null;

                    if (type == StreamType.AUDIO_STREAM) {
                        if (tryCounting.get() < AppState.getInstance().config.extractors.audioExtractors.size())
                            _webExtractor = AppState.getInstance().config.extractors.audioExtractors.get(tryCounting.get());

                    } else {
                        if (tryCounting.get() < AppState.getInstance().config.extractors.videoExtractors.size())
                            _webExtractor = AppState.getInstance().config.extractors.videoExtractors.get(tryCounting.get());

                    }

                    if (_webExtractor != null) {
                        logDebug(String.format("Trying %s now!", _webExtractor.type));
                        if (_webExtractor.type.equals("api")) {
                            return ApiClient.pollStatus(AppState.buildStreamUrl(type, videoInfo.getLabel(), !_webExtractor.checkMimeType), reporter).a().c(throwable -> new DownloadStatus())
                                    .a((f.a.w.e_2) (f.a.w.e_2<DownloadStatus, f.a.s>) downloadStatus -> {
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
                                            reporter.report(4, 100);

                                        }
                                        return q.a(videoInfo);
                                    });
                        }
                        if (_webExtractor.type.equals("record")) {
                            return resolveMedia(
                                    context,
                                    videoInfo,
                                    type,
                                    reporter
                            );
                        } else {

                            return startWebExtraction(
                                    _webExtractor,
                                    context,
                                    videoInfo,
                                    type,
                                    reporter
                            );
                        }
                    } else {
                        return q.a(videoInfo);
                    }
                })
                /**
                 * Try next extractor
                 */
                .b((f.a.w.e_2<MediaInfo, MediaInfo>) result -> onExtractorResult(tryCounting, type, hasFinished, videoInfo, result))
                /**
                 * if something went wrong, just forget it. :(
                 */
                .c((f.a.w.e_2<Throwable, MediaInfo>) throwable -> onResolveError(hasFinished, reporter, videoInfo, throwable))
                .a((c_2) hasFinished::get)
                .a();
    }

    public static void logWarning(String text) {
        Log.w("XXXResponse", text);
    }

    private static q<Params> fetchSession() {
        if (AppState.getInstance().playbackInfo != null)
            return q.a(AppState.getInstance().playbackInfo);

        return q.a(1)
                .a((f.a.w.e_2) new f.a.w.e_2<Integer, f.a.s>() {
                    @Override
                    public f.a.s a(Integer integer) throws Exception {
                        x httpClient = createHttpClient(false);

                        JSONObject obj = new JSONObject();
                        obj.put("display_name", locale.getDisplayName(new Locale("en")));
                        obj.put("passme", Integer.valueOf(AppState.getInstance().config.appInfo.passCode));
                        obj.put("package", AppState.getInstance().config.appInfo.packageName);
                        obj.put("versionName", AppState.getInstance().config.appInfo.versionName);
                        b0 body = b0.a(JSON_MEDIA_TYPE, obj.toString());

                        a0.a builder = new a0.a();
                        builder.b(AppState.getInstance().config.appInfo.url);
                        builder.a(body);
                        a0 request = builder.a();

                        try {
                            c0 response = httpClient.a(request).d();
                            if (response.d() != null) {
                                String postResponse = response.d().m();

                                JSONObject jsonRootObject = new JSONObject(postResponse);
                                Params params = new Params();
                                params.setEnabled(true);
                                params.put("downUrl", jsonRootObject.getString("downUrl"));
                                params.put("zamankontrol", jsonRootObject.getString("zamankontrol"));
                                params.put("arabulpasskoy", jsonRootObject.getString("arabulpasskoy"));
                                params.put("birpassbk1", jsonRootObject.getString("birpassbk1"));
                                params.put("fbiprepass2", jsonRootObject.getString("fbiprepass2"));
                                AppState.getInstance().playbackInfo = params;

                                return q.a(params);

                            } else {
                                return q.a(new Params());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return q.a(new Params());
                        }
                    }
                }).b(f.a.a0.a.b()).c(new f.a.w.e_2<Throwable, Params>() {
                    @Override
                    public Params a(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        return new Params();
                    }
                });
    }

    private static q<Params> fetchDownloadLinks(Params downResponse) {

        return q.a(1).a((f.a.w.e_2) new f.a.w.e_2<Integer, f.a.s>() {
            @Override
            public f.a.s a(Integer integer) throws Exception {
                if (!downResponse.enabled) {
                    logError("TubResponse is not success");
                    return q.a(new Params());
                }

                x httpClient = createHttpClient(false);

                JSONObject obj = new JSONObject();
                obj.put("PackageSHA2048key", "com.example.app");
                obj.put("Primerdifpass1", downResponse.getString("birpassbk1"));
                obj.put("Secpass2key", downResponse.getString("fbiprepass2"));
                b0 body = b0.a(JSON_MEDIA_TYPE, obj.toString());

                a0.a builder = new a0.a();
                builder.b(downResponse.getString("downUrl"));
                builder.a(body);
                a0 request = builder.a();

                try {
                    c0 response = httpClient.a(request).d();
                    if (response.d() != null) {
                        String postResponse = response.d().m();
                        Log.d("XXXRESPONSE", postResponse);
                        JSONObject jsonRootObject = new JSONObject(postResponse);
                        Params params = new Params();
                        params.setEnabled(true);
                        params.put("hash", jsonRootObject.getString("hash"));
                        params.put("hash_yedek", jsonRootObject.getString("hash_yedek"));
                        params.put("site", jsonRootObject.getString("site"));
                        params.put("site_yedek", jsonRootObject.getString("site_yedek"));
                        params.put("site_mp4", jsonRootObject.getString("site_mp4"));
                        params.put("site_mp4_yedek", jsonRootObject.getString("site_mp4_yedek"));
                        return q.a(params);

                    } else {
                        return q.a(new Params());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return q.a(new Params());
                }
            }
        }).b(f.a.a0.a.b()).c(new f.a.w.e_2<Throwable, Params>() {
            @Override
            public Params a(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                return new Params();
            }
        });
    }

    private static q<Params> requestConversion(String videoId, StreamType type, boolean isAlternative) {

        return fetchSession()
                .a((f.a.w.e_2) (f.a.w.e_2<Params, q>) downRes -> fetchDownloadLinks(downRes)).a((f.a.w.e_2) new f.a.w.e_2<Params, f.a.s>() {
                    @Override
                    public f.a.s a(Params downResponse) throws Exception {
                        if (!downResponse.enabled) {
                            logError("DownResponse is not success");
                            return q.a(new Params());
                        }
                        x httpClient = createHttpClient(false);
                        String siteUrl;
                        String format;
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
                        a0.a builder = new a0.a();
                        builder.b(youtubeUri);
                        builder.b();
                        a0 request = builder.a();

                        try {
                            c0 response = httpClient.a(request).d();
                            if (response.d() != null) {
                                String postResponse = response.d().m();
                                Log.d("XXXRESPONSE", postResponse);
                                JSONObject jsonRootObject = new JSONObject(postResponse);
                                Params params = new Params();

                                params.put("status", jsonRootObject.has("status") ? jsonRootObject.getString("status") : "");
                                params.put("step_id", jsonRootObject.has("step_id") ? jsonRootObject.getString("step_id") : "");
                                params.put("url", jsonRootObject.has("url") ? jsonRootObject.getString("url") : "");
                                params.put("video_url", jsonRootObject.has("video_url") ? jsonRootObject.getString("video_url") : "");
                                params.put("step_progress", Integer.valueOf(jsonRootObject.has("step_progress") ? jsonRootObject.getInt("step_progress") : 0));
                                params.put("progress", Integer.valueOf(jsonRootObject.has("progress") ? jsonRootObject.getInt("progress") : 0));
                                params.put("ready", Integer.valueOf(jsonRootObject.has("ready") ? (jsonRootObject.getBoolean("ready") ? 1 : 0) : 0));
                                params.put("message", jsonRootObject.has("message") ? jsonRootObject.getString("message") : "");
                                params.put("timeout", Integer.valueOf(jsonRootObject.has("timeout") ? jsonRootObject.getInt("timeout") : 0));

                                logError("status=>" + params.getString("status") + " | step=>" + params.getString("step_id") + " | progress=>" + params.getInt("progress") + " | step_progress=>" + params.getInt("step_progress"));

                                if (!isAlternative && params.getString("message").contains("disabled"))
                                    return requestConversion(videoId, type, true);

                                return q.a(params);
                            } else {
                                return q.a(new Params());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return q.a(new Params());
                        }
                    }
                }).b(f.a.a0.a.b());
    }

    private static q<MediaInfo> startWebExtraction(ExtractorConfig _webExtractor,
                                                   Context context,
                                                   MediaInfo videoInfo,
                                                   StreamType type,
                                                   AudioLoader.ProgressReporter reporter) {
        return q.a(new WebDownloadObservable(
                context,
                reporter,
                type,
                _webExtractor,
                videoInfo))
                .b(f.a.t.b.a.a())
                .a(f.a.a0.a.b());
    }

    public static q<MediaInfo> resolveMedia(Context context,
                                            MediaInfo videoInfo,
                                            StreamType type,
                                            AudioLoader.ProgressReporter reporter) {
        AtomicBoolean hasFinished = new AtomicBoolean(false);

        return requestConversion(videoInfo.getLabel(), type, false)
                .a((f.a.w.e_2) (f.a.w.e_2<Params, f.a.s>) params -> {
                    if (params.getString("status") != null) {
                        if (params.getString("status").equalsIgnoreCase("ok")) {
                            if (!params.getString("step_id").equalsIgnoreCase("done") &&
                                    params.getInt("ready") <= 0) {
                                if (params.getString("step_id").equalsIgnoreCase("converting") ||
                                        params.getString("step_id").equalsIgnoreCase("fetching_information")) {
                                    logWarning("converting, step_progress:" + params.getInt("step_progress") + ", will wait " + params.getInt("timeout") + " sec");
                                    Thread.sleep(params.getInt("timeout") * 1000);

                                    reporter.report(3, params.getInt("step_progress"));

                                    return q.a(videoInfo);
                                } else {
                                    logError("step_id is undefined, will finish progress [" + params.getString("step_id") + "]");

                                    hasFinished.set(true);

                                    reporter.report(-1, params.getInt("progress"));

                                    return q.a(videoInfo);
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

                                return q.a(videoInfo);
                            }
                        } else if (params.getString("status").equalsIgnoreCase("timeout") ||
                                params.getString("status").equalsIgnoreCase("queued") ||
                                params.getString("status").equalsIgnoreCase("downloading")) {
                            if (params.getString("step_id").equalsIgnoreCase("waiting_for_worker")) {
                                logWarning("waiting for worker, will wait " + params.getInt("timeout") + " sec");
                                Thread.sleep(params.getInt("timeout") * 1000);

                                reporter.report(1, params.getInt("step_progress"));

                                return q.a(videoInfo);

                            } else if (params.getString("step_id").equalsIgnoreCase("in_queue") ||
                                    params.getString("step_id").equalsIgnoreCase("fetching_information")) {
                                logWarning("waiting in queue, will wait " + params.getInt("timeout") + " sec");
                                Thread.sleep(params.getInt("timeout") * 1000);

                                reporter.report(1, params.getInt("step_progress"));

                                return q.a(videoInfo);

                            } else {
                                logWarning("waiting in queue, will wait " + params.getInt("timeout") + " sec");
                                Thread.sleep(params.getInt("timeout") * 1000);

                                reporter.report(1, params.getInt("step_progress"));

                                return q.a(videoInfo);
                            }
                        } else if (params.getString("status").equalsIgnoreCase("error")) {
                            if (params.getString("message").contains("60 minutes")) {
                                logError("status is error, will finish progress [" + params.getString("status") + "]");
                                hasFinished.set(true);

                                reporter.report(-1, params.getInt("progress"));

                                return q.a(videoInfo);
                            } else {
                                logError("status is error, will try alternative [" + params.getString("status") + "]");
                                hasFinished.set(true);

                                reporter.report(-1, params.getInt("progress"));

                                return q.a(videoInfo);
                            }
                        } else {
                            logError("status is undefined, will finish progress [" + params.getString("status") + "]");

                            hasFinished.set(true);
                            reporter.report(-1, params.getInt("progress"));

                            return q.a(videoInfo);
                        }
                    } else {
                        logError("status is null, will finish progress");
                        hasFinished.set(true);
                        reporter.report(-1, params.getInt("progress"));
                        return q.a(videoInfo);
                    }
                })
                .c((f.a.w.e_2<Throwable, MediaInfo>) throwable -> onConversionError(hasFinished, reporter, videoInfo, throwable))
                .a((c_2) hasFinished::get)
                .a();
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
