/*
 * Drives MainActivity under Robolectric, with ApiConfig.baseUrl set before each test to the URL
 * YouTubeDataApiStub.start returns, so every request reaches the stub. Tests reach the main screen
 * through TestSupport, either with mainWithTrending or by launching LoadActivity with one extra,
 * then tap rows, tabs and menu items and read the next started intent from the activity's shadow.
 * The helpers read a row's title, unwrap the VideoModel that a WatchingActivity intent carries,
 * and wait until a channel fragment's list has rows. Expected titles, ids and counts are the data
 * the stub serves.
 */
package com.lorvilio.dianaplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiConfig;
import app.channel.ChannelVideosFragment;

import com.google.android.material.tabs.TabLayout;
import com.lorvilio.dianaplay.common.entity.VideoModel;
import com.lorvilio.dianaplay.main.LoadActivity;
import com.lorvilio.dianaplay.main.MainActivity;
import com.lorvilio.dianaplay.module.watch.WatchingActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import youtube.YouTubeDataApiStub;

/**
 * The main screen's tabs, a channel, back, the menu and opening by id, against the YouTube Data
 * API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The channel id behind the first row of the channels tab; the stub serves three videos for
     * it.
     */
    private static final String KITCHEN = "UCkitchenBasics000000001";

    @Before
    public void pointAtStandIn() throws Exception {
        // ApiClient reads baseUrl on every call, so setting it here is enough to send all requests
        // to the stub.
        ApiConfig.baseUrl = YouTubeDataApiStub.start();
    }

    private static MainActivity launch(String extra, String value) {
        // The extra goes on the LoadActivity intent, which LoadActivity forwards to MainActivity.
        return TestSupport.launchMain(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class)
                .putExtra(extra, value));
    }

    /**
     * Only rows already laid out have a child view, so this works for visible rows only.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.titleItemSuggest_textview)).getText().toString();
    }

    private static VideoModel watched(Intent intent) {
        // Fails at once if the intent does not target WatchingActivity, then returns the
        // VideoModel in its videoInfo extra.
        assertEquals(WatchingActivity.class.getName(), intent.getComponent().getClassName());
        return (VideoModel) intent.getSerializableExtra("videoInfo");
    }

    private static RecyclerView channelVideos(MainActivity main) {
        // Idling the main looper commits the pending fragment transaction, so the fragment and its
        // view exist before they are looked up.
        shadowOf(main.getMainLooper()).idle();
        View view = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_main).getView();
        RecyclerView list = view.findViewById(R.id.video_list);
        // Rows appear only after the search callback sets the adapter, so the helper waits for the
        // first child.
        TestSupport.waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void trendingTabListsPopularVideosAndOpensTheTappedOne() {
        MainActivity main = TestSupport.mainWithTrending();
        RecyclerView list = main.findViewById(R.id.video_list);
        assertEquals("Why the sky is blue", title(list, 0));
        assertEquals("Across the Alps by train", title(list, 1));
        assertTrue(TestSupport.texts(list.getChildAt(0)).contains("Science Bench"));

        // Tapping row 1 must open the video at index 1, which shows the rows and the parsed videos
        // stay in the same order.
        list.getChildAt(1).performClick();
        assertEquals("st-train-01", watched(shadowOf(main).getNextStartedActivity()).getId());
    }

    @Test
    public void channelsTabListsTheChannelsAndOpensTheTappedOne() {
        MainActivity main = TestSupport.mainWithTrending();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ListView channels = main.findViewById(android.R.id.list);
        TestSupport.waitUntil(() -> channels.getChildCount() > 0);
        // getCount reads the adapter, so it counts all four channels even if not all are laid out.
        assertEquals(4, channels.getCount());
        assertEquals("Slow Travel", channels.getItemAtPosition(1));

        // performItemClick reaches ChannelListFragment.onListItemClick with position 0.
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        shadowOf(main.getMainLooper()).idle();
        ChannelVideosFragment shown = (ChannelVideosFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_main);
        // The argument is read with getSerializable, the same way the fragment reads it.
        assertEquals(KITCHEN, shown.requireArguments().getSerializable("channelId"));
    }

    @Test
    public void channelShowsItsVideosNewestFirstWithTheUpArrow() {
        MainActivity main = TestSupport.mainWithTrending();
        main.openChannel(KITCHEN);
        RecyclerView list = channelVideos(main);
        // All three rows are laid out, so the third can be tapped below; rows are newest first.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Knife skills for beginners", title(list, 0));
        assertEquals("No-knead bread in four steps", title(list, 1));
        // The up arrow shows while the channel fragment covers the main screen.
        assertTrue((main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        list.getChildAt(2).performClick();
        // Row 2 is the oldest of the three, and its id reaches the watch intent.
        assertEquals("kb-stock-03", watched(shadowOf(main).getNextStartedActivity()).getId());
    }

    /** Also the rule: a second back after the 3 s window warns again instead of exiting. */
    @Test
    public void backPopsTheChannelThenWarnsThenExits() {
        MainActivity main = TestSupport.mainWithTrending();
        main.openChannel(KITCHEN);
        channelVideos(main);
        // The first back only pops the channel fragment and hides the up arrow again.
        main.onBackPressed();
        TestSupport.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_main) == null);
        assertEquals(0, main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertFalse(main.isFinishing());

        String warning = main.getString(R.string.label_back_again);
        // With no fragment left, back shows the label_back_again text instead of finishing.
        main.onBackPressed();
        TestSupport.waitUntil(() -> TestSupport.texts(main.getWindow().getDecorView()).contains(warning));
        // Idling 3100 ms moves the clock past the 3-second window, so the next back starts a new
        // warning rather than exiting.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(3100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // A back inside the window that follows a warning finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuSharesRatesAndShowsMoreApps() {
        MainActivity main = TestSupport.mainWithTrending();
        // Share sends a text whose end is the app's store page link.
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.lorvilio.dianaplay"));

        // Rate opens the market details page of this package, and more apps opens the publisher
        // search.
        shadowOf(main).clickMenuItem(R.id.action_rate_app);
        assertEquals("market://details?id=com.lorvilio.dianaplay",
                shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(main).clickMenuItem(R.id.action_more_app);
        assertEquals("http://play.google.com/store/search?q=pub:Sample+Publisher",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void videoIdExtraOpensThatVideoAndAppIdItsStorePage() {
        // A video_id extra passes through LoadActivity and MainActivity and opens WatchingActivity
        // with that video's fetched details, title included.
        MainActivity byVideo = launch("video_id", "ac-folk-02");
        VideoModel video = watched(TestSupport.nextStarted(byVideo));
        assertEquals("ac-folk-02", video.getId());
        assertEquals("Three folk songs, three chords", video.getSnippet().getTitle());

        // An app_id extra instead starts a market view of that package.
        MainActivity byApp = launch("app_id", "com.example.quicknotes");
        assertEquals("market://details?id=com.example.quicknotes",
                TestSupport.nextStarted(byApp).getDataString());
    }
}
