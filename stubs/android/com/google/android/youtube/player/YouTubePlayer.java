// Stand-in for the YouTube Android Player API's player interface; members keep the names the app
// calls them by.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    /** Loads and plays a video. */
    void a(String videoId);

    /** The fullscreen control flags. */
    int b();

    /** Plays. */
    void c();

    /** Sets the fullscreen control flags. */
    void e(int flags);

    /** Adds a fullscreen control flag. */
    void g(int flag);

    void setPlayerStyle(PlayerStyle style);

    void setPlaybackEventListener(PlaybackEventListener listener);

    enum PlayerStyle { DEFAULT }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        /** Playing. */
        void a();

        /** Paused. */
        void c();

        /** Stopped. */
        void d();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }
}
