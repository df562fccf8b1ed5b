// Stand-in for the YouTube Android Player API's player view. No renderer: initializing reports
// success with a player that shows the id of the video it was told to load.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // This stub reports success at once, on the calling thread, and ignores the developer key.
        // The real provider first connects to the YouTube service and answers later.
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            private int flags;
            private PlaybackEventListener playbackListener;

            @Override
            public void loadVideo(String videoId) {
                setText(videoId);
            }

            @Override
            public int getFullscreenControlFlags() {
                return flags;
            }

            @Override
            public void play() {
                if (playbackListener != null) playbackListener.onPlaying();
            }

            @Override
            public void setFullscreenControlFlags(int newFlags) {
                flags = newFlags;
            }

            @Override
            public void addFullscreenControlFlag(int flag) {
                flags |= flag;
            }

            @Override
            public void setPlayerStyle(PlayerStyle style) {
            }

            @Override
            public void setPlaybackEventListener(PlaybackEventListener listener) {
                playbackListener = listener;
            }
        }, false);
    }
}
