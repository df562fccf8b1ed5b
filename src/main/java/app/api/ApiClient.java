/*
 * Wraps the YouTube Data API's videos and search endpoints in static methods that enqueue
 * asynchronous Retrofit calls on one shared service. init must run once before any fetch or search
 * method, because they all call through the service field it sets. Each method appends its
 * endpoint name to ApiConfig.baseUrl at call time, so a changed baseUrl takes effect on the next
 * request without running init again. Results and errors reach the given Callback on the main
 * thread.
 */
package app.api;

import android.os.Handler;
import android.os.Looper;

import app.api.search.SearchResponse;
import app.api.video.VideoResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Calls the YouTube Data API at ApiConfig.baseUrl. Callbacks arrive on the main thread. A null
 * parameter is left out of the query.
 */
public class ApiClient {
    /**
     * Set by init and shared by every request method.
     */
    private static YouTubeService service;

    interface YouTubeService {
        @GET
        Call<VideoResponse> videos(@Url String url, @Query("part") String part,
                                   @Query("id") String id, @Query("chart") String chart,
                                   @Query("maxResults") Integer maxResults, @Query("key") String key);

        @GET
        Call<SearchResponse> search(@Url String url, @Query("part") String part,
                                    @Query("relatedToVideoId") String relatedToVideoId,
                                    @Query("channelId") String channelId, @Query("order") String order,
                                    @Query("type") String type, @Query("maxResults") Integer maxResults,
                                    @Query("key") String key);
    }

    public static void init(Retrofit retrofit) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // newBuilder keeps the given Retrofit's client and converters, and the callback executor
        // posts each onResponse and onFailure to the main looper, so callbacks can touch views
        // directly.
        service = retrofit.newBuilder().callbackExecutor(mainHandler::post).build()
                .create(YouTubeService.class);
    }

    /**
     * Looks videos up by id; chart and maxResults are passed as null and so are dropped from the
     * query.
     */
    public static void fetchVideos(Callback<VideoResponse> callback, String part, String id, String key) {
        service.videos(ApiConfig.baseUrl + "videos", part, id, null, null, key).enqueue(callback);
    }

    /**
     * Asks for the mostPopular chart instead of ids, capped at maxResults.
     */
    public static void fetchPopularVideos(Callback<VideoResponse> callback, String part, int maxResults,
                                          String key) {
        service.videos(ApiConfig.baseUrl + "videos", part, null, "mostPopular", maxResults, key)
                .enqueue(callback);
    }

    /**
     * Searches by relatedToVideoId; channelId and order are null and left out.
     */
    public static void searchRelatedVideos(Callback<SearchResponse> callback, String part, String videoId,
                                           String type, int maxResults, String key) {
        service.search(ApiConfig.baseUrl + "search", part, videoId, null, null, type, maxResults, key)
                .enqueue(callback);
    }

    /**
     * order=date lists the channel's results newest first.
     */
    public static void searchChannelVideos(Callback<SearchResponse> callback, String part, String channelId,
                                           String type, int maxResults, String key) {
        service.search(ApiConfig.baseUrl + "search", part, null, channelId, "date", type, maxResults, key)
                .enqueue(callback);
    }
}
