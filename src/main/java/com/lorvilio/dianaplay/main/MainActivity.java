/*
 * Hosts a two-tab pager plus an overlay fragment container, and puts an interstitial ad in front
 * of opening a video or a channel. When no ad has just been shown, openWatching and openChannel
 * record the target in pendingAction, pendingVideo and pendingChannelId. They then show an
 * IronSource interstitial, or else the Unity "video" placement. The ad listeners set adShown when
 * an ad starts. When it ends, they call the same method again, which now passes the gate,
 * navigates and clears adShown. If neither network is ready, navigation happens at once. The
 * launch extras "video_id" and "app_id" trigger, after one second, a video fetch or a store
 * listing. Back presses pop overlay fragments first, then require a second press to exit.
 */
package com.lorvilio.dianaplay.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.video.VideoResponse;
import app.base.BaseActivity;
import app.channel.ChannelVideosFragment;
import app.config.AdConfig;
import com.lorvilio.dianaplay.R;
import com.lorvilio.dianaplay.common.entity.VideoModel;
import com.lorvilio.dianaplay.module.watch.WatchingActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    /**
     * Set to 1 for a pending video and 2 for a pending channel. The ad callbacks treat any value
     * other than 1 as a channel.
     */
    private int pendingAction = 0;

    private String pendingChannelId;
    private VideoModel pendingVideo;
    /**
     * True between an ad starting and the next completed navigation. It lets the re-entered
     * openWatching/openChannel call skip the ad gate exactly once.
     */
    private boolean adShown = false;
    /** Runs the delayed extras below; cancelled when this activity is destroyed. */
    private final Timer timer = new Timer();

    /**
     * Requests the video with the given id and opens the first item. A null body or an empty item
     * list is caught and only logged, and a network failure is ignored.
     */
    private void loadVideoById(final String videoId) {
        ApiClient.fetchVideos(new Callback<VideoResponse>() {

            @Override
            public void onResponse(Call<VideoResponse> call, Response<VideoResponse> response) {
                try {
                    VideoModel video = response.body().getItems().get(0);
                    openWatching(video);
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<VideoResponse> call, Throwable t) {

            }
        }, "statistics,snippet,contentDetails", videoId, ApiConfig.apiKey);
    }

    /**
     * Registered in onCreate and again in each onResume, and removed in onDestroy.
     */
    private final IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String s) {

        }

        @Override
        public void onUnityAdsStart(String s) {
            adShown = true;
        }

        // The finish state is ignored. Any finish proceeds to the pending target, provided a start
        // was seen.
        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            if (adShown) {
                if (pendingAction == 1) {
                    openWatching(pendingVideo);
                    UnityAds.removeListener(this);
                } else
                    openChannel(pendingChannelId);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    };

    /**
     * IronSource callbacks. Only start, close and show failure affect navigation.
     */
    private final InterstitialListener interstitialListener = new InterstitialListener() {

        @Override
        public void onInterstitialAdReady() {
        }

        @Override
        public void onInterstitialAdOpened() {
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
        }

        @Override
        public void onInterstitialAdClosed() {
            // resumePendingAction acts only when adShown is true, so a close without a prior show
            // success opens nothing.
            resumePendingAction();
        }

        @Override
        public void onInterstitialAdClicked() {
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            adShown = true;
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            // adShown is set only by a show success, so this path navigates only if an earlier ad
            // left adShown true.
            resumePendingAction();
        }
    };


    /**
     * Initialises only the interstitial unit and starts loading the first ad. onResume requests a
     * new one each time the activity returns.
     */
    private void initIronSource() {
        IronSource.init(MainActivity.this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.loadInterstitial();
        IronSource.setInterstitialListener(interstitialListener);
    }

    /**
     * The pager drives the tab indicator through the page-change listener, and tab taps drive the
     * pager, keeping both in sync.
     */
    private void setupTabs() {
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        //Adding the tabs
        final ViewPager pager = findViewById(R.id.main_pager);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.label_trending)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.label_select)));

        //Creating our pager adapter
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());

        //Adding adapter to pager
        pager.setAdapter(adapter);

        //Keeping the selected tab in sync with swipes
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
                pager.requestFocus();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Optional launch extras. Each non-empty one schedules its action one second later on the
        // Timer's own thread.
        final String videoId = getIntent().getStringExtra("video_id");
        if (videoId != null && !videoId.isEmpty()) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    loadVideoById(videoId);
                }
            }, 1000);
        }
        final String appId = getIntent().getStringExtra("app_id");
        if (appId != null && !appId.isEmpty()) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Uri uri = Uri.parse("market://details?id=" + appId);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
                    }
                }
            }, 1000);
        }
    }

    /**
     * The fragment is added rather than replaced, so the pager stays underneath. The back-stack
     * entry lets onBackPressed detect the last overlay.
     */
    private void showFragment(Fragment fr, String tag) {
        onShowFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.right_in, 0);
        ft.add(R.id.fragment_container_main, fr);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * Shared by both IronSource end callbacks and dispatches on pendingAction the same way as the
     * Unity finish handler.
     */
    private void resumePendingAction() {
        if (adShown) {
            if (pendingAction == 1)
                openWatching(pendingVideo);
            else
                openChannel(pendingChannelId);
        }
    }

    /**
     * With adShown false, the target is stored and an ad is shown. The ad callback calls this
     * method again with adShown true, which falls through to the fragment code.
     */
    public void openChannel(String channelId) {
        if (!adShown) {
            pendingAction = 2;
            pendingChannelId = channelId;
            // IronSource takes priority, and Unity is tried only if no interstitial is ready. When
            // neither is ready, execution reaches the navigation below.
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
                return;
            }
            if (UnityAds.isReady("video")) {
                UnityAds.show(this, "video");
                return;
            }
        }
        Fragment fragment = new ChannelVideosFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("channelId", channelId);
        fragment.setArguments(bundle);
        showFragment(fragment, "videos_in_channel_fragment");
        // Cleared after navigating, so the next open is gated by an ad again.
        adShown = false;
    }

    public void openWatching(VideoModel videoInfo) {
        if (!adShown) {
            pendingAction = 1;
            pendingVideo = videoInfo;
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
                return;
            }
            if (UnityAds.isReady("video")) {
                UnityAds.show(this, "video");
                return;
            }
        }
        Intent intent = new Intent(this, WatchingActivity.class);
        // Passes the launch intent's "videos" extra through unchanged.
        intent.putExtra("videos", getIntent().getStringExtra("videos"));
        intent.putExtra("videoInfo", videoInfo);
        startActivity(intent);
        adShown = false;
    }

    private boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        updateNavigation(false);
        FragmentManager fm = getSupportFragmentManager();
        // When the last overlay is about to go, onReturnToMain runs before the removal.
        if (fm.getBackStackEntryCount() > 0) {
            if (fm.getBackStackEntryCount() == 1)
                onReturnToMain();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(0, R.anim.right_out);
            // The visible fragment is removed explicitly so the exit animation plays, and then the
            // back-stack entry is popped.
            ft.remove(getSupportFragmentManager().findFragmentById(R.id.fragment_container_main));
            ft.commit();
            fm.popBackStack();

        } else {
            // A first press only arms the flag and shows a hint. A second press within 3000 ms
            // exits, and after that delay the flag resets.
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                Snackbar.make(findViewById(R.id.main_pager), getString(R.string.label_back_again), Snackbar.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both ad SDKs are initialised only when ads are enabled. setupTabs runs either way.
        if (AdConfig.enabled) {
            UnityAds.initialize(this, getString(R.string.unityId), false);
            UnityAds.addListener(unityAdsListener);
            initIronSource();
        }
        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        UnityAds.removeListener(unityAdsListener);
        // Cancelling drops any launch-extra tasks still waiting, so they cannot fire after the
        // activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_share: {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the localized header followed by this app's web store link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_head_content)
                        + "https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            }
            case R.id.action_rate_app: {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            }
            case R.id.action_more_app:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/search?q=pub:Sample+Publisher")));
                break;
            // Toolbar home behaves exactly like the back button and consumes the event.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        // Re-registers both listeners and requests a fresh interstitial each time the activity
        // comes back, so an ad consumed earlier is replaced.
        UnityAds.addListener(unityAdsListener);
        IronSource.setInterstitialListener(interstitialListener);
        IronSource.onResume(this);
        IronSource.loadInterstitial();
        super.onResume();
    }

}
