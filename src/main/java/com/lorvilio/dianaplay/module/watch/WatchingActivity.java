/*
 * Plays the video given in the intent and lists related videos below it; tapping a suggestion
 * loads it into the same player, updates the header text and reloads the list. When ads are
 * enabled, a tap or a back press may first show an IronSource or Unity interstitial. The deferred
 * action is kept in pendingPosition (-1 means back), and onAdFinished carries it out once the ad
 * closes or fails to show. adShown is set when an ad starts and cleared when a suggestion plays,
 * so between two played suggestions only the first action is gated by an ad.
 */
package com.lorvilio.dianaplay.module.watch;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.search.SearchResponse;
import app.config.AdConfig;
import app.video.core.common.format.TextFormatter;
import app.video.core.ui.listener.VideoClickListener;

import com.lorvilio.dianaplay.R;
import com.lorvilio.dianaplay.common.entity.IdSearch;
import com.lorvilio.dianaplay.common.entity.SearchModel;
import com.lorvilio.dianaplay.common.entity.SnippetVideo;
import com.lorvilio.dianaplay.common.entity.VideoModel;
import com.lorvilio.dianaplay.main.AppPromoter;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WatchingActivity extends BasePlayerActivity implements VideoClickListener {
    private YouTubePlayerView playerView;
    private TextView titleView;
    private TextView channelView;
    private TextView viewsView;
    private RecyclerView suggestionList;
    /**
     * Each loadSuggestions result replaces this list. playSuggestion indexes it with adapter
     * positions, so it must be the list the current adapter shows.
     */
    private List<SearchModel> suggestions;
    /**
     * This is null until onInitializationSuccess; while it is null, playSuggestion re-initializes
     * the player instead of playing.
     */
    private YouTubePlayer youTubePlayer;
    /**
     * Comes from the "videoInfo" extra, or is an empty VideoModel when the extra is missing. Its
     * id is loaded on a fresh player init and used for the first suggestion request.
     */
    private VideoModel videoInfo;
    private NestedScrollView scrollView;
    private FrameLayout adsArea;
    /**
     * Set only when the screen actually leaves; the delayed suggestion task checks it and then
     * skips the request.
     */
    private boolean finishing = false;

    /**
     * Every finish state (completed, skipped or error) goes to onAdFinished. A start marks adShown
     * so the resumed action does not show a second ad.
     */
    private final IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
            onAdFinished();
        }

        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            adShown = true;
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        }
    };

    // set when an ad starts; reset when a suggestion starts playing
    private boolean adShown = false;
    /**
     * Holds the position of a tapped suggestion waiting behind an ad, or -1 for a pending back
     * press.
     */
    private int pendingPosition = 0;

    /**
     * A new adapter is built over a read-only view of the current list.
     * Collections.unmodifiableList throws NullPointerException if suggestions is null, which
     * loadSuggestions relies on to fall back.
     */
    private void setupAdapter() {
        SuggestionAdapter adapter = new SuggestionAdapter(
                this, Collections.unmodifiableList(suggestions), this);
        suggestionList.setAdapter(adapter);
    }

    /**
     * Parses the "videos" extra as a JSON array of VideoModel and wraps each one as a SearchModel
     * carrying its id and snippet, matching what the search API returns. A missing extra gives an
     * empty list.
     */
    private List<SearchModel> parseSuggestions() {
        List<SearchModel> rows;
        Type listType = new TypeToken<ArrayList<VideoModel>>() {
        }.getType();
        List<VideoModel> videoModelList = new ArrayList<>();
        String stringList = getIntent().getStringExtra("videos");
        if (stringList != null)
            videoModelList = new Gson().fromJson(stringList, listType);

        rows = new ArrayList<>();
        for (VideoModel video : videoModelList) {
            SearchModel searchModel = new SearchModel();
            IdSearch idSearch = new IdSearch();
            idSearch.setVideoId(video.getId());
            searchModel.setId(idSearch);
            searchModel.setSnippet(video.getSnippet());
            rows.add(searchModel);
        }
        return rows;
    }

    /**
     * Immersive mode keeps the status and navigation bars hidden until the user swipes from an
     * edge; the LAYOUT flags keep the content size stable while the bars come and go.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );

    }

    /**
     * If a load fails, isInterstitialReady stays false, so onItemClick and onBackPressed move on
     * to Unity or act directly. Only a close or a failed show resumes the deferred action, and a
     * successful show marks adShown.
     */
    private void initIronSource() {
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL);

        // cache interstitial
        IronSource.loadInterstitial();

        IronSource.setInterstitialListener(new InterstitialListener() {
            /**
             * Invoked when Interstitial ad failed to show.
             * @param error - An object which represents the reason of showInterstitial failure.
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                onAdFinished();
            }

            /**
             * Invoked when the interstitial ad closed and the user goes back to the application screen.
             */
            @Override
            public void onInterstitialAdClosed() {
                onAdFinished();
            }

            /**
             * Invoked when the ad fails to load.
             * @param error - An object which represents the reason of loadInterstitial failure.
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
            }

            /**
             * Invoked when the Interstitial is Ready to shown after load function is called
             */
            @Override
            public void onInterstitialAdReady() {
            }

            @Override
            public void onInterstitialAdOpened() {
            }

            /**
             * Invoked when end user clicked on the interstitial ad
             */
            @Override
            public void onInterstitialAdClicked() {
            }

            /**
             * Invoked when the interstitial ad was shown successfully.
             */
            @Override
            public void onInterstitialAdShowSucceeded() {
                adShown = true;
            }
        });
    }

    private void bindViews() {
        playerView = findViewById(R.id.player_watch);
        titleView = findViewById(R.id.titleWatch_textview);
        channelView = findViewById(R.id.channelNameWatch_textview);
        viewsView = findViewById(R.id.viewsTimeWatch_textview);
        suggestionList = findViewById(R.id.suggest_recyclerView);
        scrollView = findViewById(R.id.watch_scroll);
        adsArea = findViewById(R.id.ads_area);
        AppPromoter.showPromotion(adsArea, this);
        // The list has a fixed size and scrolls inside the NestedScrollView rather than on its own
        // (nested scrolling is disabled below), so the whole page scrolls as one.
        suggestionList.setHasFixedSize(true);

        // recyclerView using linear layout
        suggestionList.setLayoutManager(new LinearLayoutManager(this));

        // Disable scrolling behavior of recyclerView
        suggestionList.setNestedScrollingEnabled(false);

        // retrieve send parameter
        videoInfo = (VideoModel) getIntent().getSerializableExtra("videoInfo");
        // With no extra, the header views keep their layout text and the player loads whatever id
        // an empty VideoModel has.
        if (videoInfo == null) {
            videoInfo = new VideoModel();
        } else {
            // When the extra exists, its snippet is read without a null check.
            SnippetVideo snippetVideo = videoInfo.getSnippet();
            String title = snippetVideo.getTitle();
            if (title != null && !title.isEmpty())
                this.titleView.setText(title);

            String channelTitle = snippetVideo.getChannelTitle();
            if (channelTitle != null && !channelTitle.isEmpty())
                this.channelView.setText(channelTitle);

            // Without statistics there is no view count to show, so that line is hidden.
            if (videoInfo.getStatistics() != null) {
                long viewCounts = videoInfo.getStatistics().getViewCount();
                this.viewsView.setText(TextFormatter.formatViewCount(this, viewCounts));
            } else
                viewsView.setVisibility(View.GONE);
        }

        // Initialization is asynchronous; the result arrives in onInitializationSuccess or
        // onInitializationFailure.
        playerView.initialize(ApiConfig.apiKey, this);
        // load suggestions on a timer thread after a short delay
        Timer timer = new Timer();
        // Timer runs this task on its own background thread after 500 ms. Retrofit on Android
        // delivers the callbacks on the main thread, so setupAdapter still touches views there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!finishing)
                    loadSuggestions(videoInfo.getId());
            }
        }, 500);
    }

    private void playSuggestion(int position) {
        // allow an ad again before the next video
        adShown = false;
        // A tap with no player ready only triggers initialization. onInitializationSuccess then
        // loads videoInfo's id on a fresh init, not the tapped suggestion.
        if (youTubePlayer == null) {
            getPlayerProvider().initialize(ApiConfig.apiKey, this);
            return;
        }
        // An out-of-range position throws here. That is caught only when the call comes straight
        // from onItemClick, not when it comes through onAdFinished.
        SearchModel model = suggestions.get(position);
        if (model != null) {
            // play the selected video
            youTubePlayer.loadVideo(model.getId().getVideoId());

            // data binding
            SnippetVideo snippetVideo = model.getSnippet();
            String title = snippetVideo.getTitle();
            if (title != null && !title.isEmpty())
                titleView.setText(title);

            String author = snippetVideo.getChannelTitle();
            if (author != null && !author.isEmpty())
                channelView.setText(author);
            // A suggestion's snippet has no view count, so the old count is cleared rather than
            // left showing.
            viewsView.setText("");

            // reload suggestions for the new video
            loadSuggestions(model.getId().getVideoId());

            // smooth scroll top;
            ValueAnimator va = ValueAnimator.ofInt(scrollView.getScrollY(), 0);
            int mDuration = 500;
            va.setDuration(mDuration);
            va.addUpdateListener(animation -> {
                int scrollTo = (Integer) animation.getAnimatedValue();
                scrollView.scrollTo(0, scrollTo);
            });
            va.start();
        }
    }

    /**
     * Called after an ad closes or fails to show. -1 means back was pressed, so onBackPressed runs
     * again, and adShown, set when the ad started, lets the screen close without a second ad.
     */
    private void onAdFinished() {
        // Any position other than -1 is a deferred tap. Playing it also resets adShown, and a
        // fresh interstitial is loaded so the next tap can show one.
        if (pendingPosition != -1) {
            playSuggestion(pendingPosition);
            // cache ads for next time
            IronSource.loadInterstitial();
        } else {
            // back pressed
            onBackPressed();
        }
    }

    /**
     * Keeps the player for playSuggestion and onResume. The fullscreen flags are read, the
     * landscape flag is OR-ed in and the result is written back, so the other bits are kept. A
     * restored player keeps its own video, so the initial video is loaded only on a fresh init.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        this.youTubePlayer = player;
        player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        int flag = player.getFullscreenControlFlags();
        // auto rotate screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        flag = flag | YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE;
        this.youTubePlayer.setFullscreenControlFlags(flag);
        this.youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        // The listener re-applies immersive mode each time the player starts or stops buffering.
        this.youTubePlayer.setPlaybackEventListener(youTubeListener);

        if (!wasRestored)
            this.youTubePlayer.loadVideo(videoInfo.getId());
    }

    @Override
    public void onItemClick(View view, int position) {
        // For example, a tap on row 3 with an IronSource interstitial ready stores 3 and shows the
        // ad; when it closes, onAdFinished plays row 3. IronSource is tried first, then Unity's
        // "video" placement, and if neither is ready the video plays at once.
        if (AdConfig.enabled && !adShown) {
            pendingPosition = position;
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
                return;
            }
            if (UnityAds.isReady("video")) {
                UnityAds.show(this, "video");
                return;
            }
        }
        // Any failure while switching videos shows a toast and closes the screen.
        try {
            playSuggestion(position);
        } catch (Exception e) {
            Toast.makeText(this, "Can't play video, please try again", Toast.LENGTH_SHORT)
                    .show();
            this.finish();
        }
    }

    YouTubePlayer.PlaybackEventListener youTubeListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onBuffering(boolean b) {
            hideSystemUi();
        }

        @Override
        public void onPlaying() {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onSeekTo(int i) {
        }
    };

    @Override
    protected YouTubePlayer.Provider getPlayerProvider() {
        // The provider is the view itself, so the retry in BasePlayerActivity re-initializes the
        // same player view.
        return playerView;
    }

    @Override
    public void onBackPressed() {
        // This is the same ad gate as onItemClick, with -1 marking a back press. After the ad,
        // onAdFinished calls this method again; adShown, set when the ad started, lets it skip the
        // ad and leave.
        if (AdConfig.enabled && !adShown) {
            pendingPosition = -1;
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
                return;
            }
            if (UnityAds.isReady("video")) {
                UnityAds.show(this, "video");
                return;
            }
        }

        // remove listener ads after finishing
        UnityAds.removeListener(unityAdsListener);
        IronSource.removeInterstitialListener();
        // Setting this keeps the delayed timer task from loading suggestions for a closing screen.
        finishing = true;
        super.onBackPressed();
        // There is no enter animation for the screen underneath; this one slides out with
        // right_out.
        overridePendingTransition(0, R.anim.right_out);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watching);
        bindViews();
        // Ad listeners are registered only when ads are enabled; initIronSource also starts
        // loading the first interstitial.
        if (AdConfig.enabled) {
            UnityAds.addListener(unityAdsListener);
            // init iron source
            initIronSource();
        }
    }

    @Override
    protected void onDestroy() {
        // The Unity listener is also removed here because onBackPressed removes it only when the
        // screen closes by a back press.
        UnityAds.removeListener(unityAdsListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are passed to IronSource's lifecycle hooks.
        IronSource.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        // Playback restarts when the screen returns, for example after an interstitial closes or
        // after the app comes back from the background.
        if (youTubePlayer != null)
            youTubePlayer.play();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Requests up to 10 related videos (snippet part, video type only) for the given id and
     * rebuilds the list from the result.
     */
    public void loadSuggestions(String videoId) {
        final String part = "snippet";
        final String type = "video";
        final int maxResults = 10;
        //call api
        ApiClient.searchRelatedVideos(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                try {
                    // A null body, which Retrofit returns for non-2xx responses, or a null item
                    // list (which fails inside setupAdapter) raises NullPointerException and falls
                    // back to the list from the intent.
                    suggestions = response.body().getItems();
                    setupAdapter();
                } catch (NullPointerException exception) {
                    suggestions = parseSuggestions();
                    setupAdapter();
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                // Network or parsing failures use the same fallback to the intent's list.
                suggestions = parseSuggestions();
                setupAdapter();
            }
        }, part, videoId, type, maxResults, ApiConfig.apiKey);

    }

    @Override
    public void startActivity(Intent intent) {
        // Any intent whose string form mentions the YouTube app's package is silently ignored,
        // whether this screen's own code or its views launch it.
        if (!intent.toString().contains("com.google.android.youtube")) {
            super.startActivity(intent);
        }
    }
}
