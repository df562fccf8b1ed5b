/*
 * Holds the mutable static API key and base URL that ApiClient reads on every request.
 */
package app.api;

/**
 * Settings of the YouTube Data API. baseUrl is where its endpoints live; runs and tests point it
 * at another server.
 */
public class ApiConfig {
    public static String apiKey = "YOUR_YOUTUBE_API_KEY";

    public static String baseUrl = "https://www.googleapis.com/youtube/v3/";
}
