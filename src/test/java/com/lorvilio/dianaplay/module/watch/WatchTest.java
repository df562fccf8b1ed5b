/*
 * Drives WatchingActivity through Robolectric against the local YouTube data server and the
 * stubbed player and ad SDKs. Most tests reach the watch screen as a user would: the trending list
 * loads, its first row is tapped, and the intent it starts builds WatchingActivity. Each test then
 * waits until the suggestions appear. Ad readiness is static state in the IronSource stub, so
 * tests that set it ready must leave it consumed or reset. The last tests check AppPromoter's
 * rotation rules and TextFormatter directly.
 */
package com.lorvilio.dianaplay.module.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiConfig;
import app.storage.PreferenceStore;
import app.video.core.common.format.TextFormatter;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.ironsource.mediationsdk.IronSource;
import com.lorvilio.dianaplay.R;
import com.lorvilio.dianaplay.TestSupport;
import com.lorvilio.dianaplay.common.entity.AppModel;
import com.lorvilio.dianaplay.main.AppPromoter;
import com.lorvilio.dianaplay.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import youtube.YouTubeDataApiStub;

/** The watch screen against the stand-ins, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    @Before
    public void pointAtStandIn() throws Exception {
        // start launches the server once per JVM and returns the same URL, so this only undoes any
        // earlier pointApiAtClosedPort.
        ApiConfig.baseUrl = YouTubeDataApiStub.start();
    }

    /** Taps the trending tab's first video, the most viewed. */
    private static Intent mostViewedTapped() {
        MainActivity main = TestSupport.mainWithTrending();
        ((RecyclerView) main.findViewById(R.id.video_list)).getChildAt(0).performClick();
        // The tap must start the activity synchronously, since the intent is read without waiting.
        return shadowOf(main).getNextStartedActivity();
    }

    private static WatchingActivity watchMostViewed() {
        return watch(mostViewedTapped());
    }

    /** Builds the watch screen and waits for its suggestions. */
    private static WatchingActivity watch(Intent intent) {
        // setup runs create, start and resume. The suggestions arrive over HTTP, so the method
        // polls until rows are laid out.
        WatchingActivity watch = Robolectric.buildActivity(WatchingActivity.class, intent).setup().get();
        RecyclerView suggestions = watch.findViewById(R.id.suggest_recyclerView);
        TestSupport.waitUntil(() -> suggestions.getChildCount() > 0);
        return watch;
    }

    private static String text(WatchingActivity watch, int id) {
        return ((TextView) watch.findViewById(id)).getText().toString();
    }

    @Test
    public void watchScreenShowsTheVideoAndTenRelatedOnes() {
        WatchingActivity watch = watchMostViewed();
        // The stub player view's text is the id of the loaded video, so this checks which video
        // plays.
        assertEquals("sb-light-01", text(watch, R.id.player_watch));
        assertEquals("Why the sky is blue", text(watch, R.id.titleWatch_textview));
        assertEquals("Science Bench", text(watch, R.id.channelNameWatch_textview));
        assertEquals("4,120,900 views", text(watch, R.id.viewsTimeWatch_textview));

        RecyclerView suggestions = watch.findViewById(R.id.suggest_recyclerView);
        // Ten items needs a maxResults of at least ten, because the server caps results at
        // maxResults and uses five when it is absent.
        assertEquals(10, suggestions.getAdapter().getItemCount());
        List<String> first = TestSupport.texts(suggestions.getChildAt(0));
        // The server puts the watched video's channel first in related results, so the top
        // suggestion is another Science Bench video.
        assertEquals("Magnets at the kitchen table", first.get(0));
        assertEquals("Science Bench", first.get(1));
        assertTrue(first.get(2).endsWith("ago"));
        ImageView thumbnail = suggestions.getChildAt(0).findViewById(R.id.thumbnail_suggest);
        // A BitmapDrawable not created from a resource id means the thumbnail came from the
        // server, not from a placeholder resource.
        TestSupport.waitUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() <= 0);
    }

    @Test
    public void tappingASuggestionPlaysItAndReloadsTheSuggestions() {
        WatchingActivity watch = watchMostViewed();
        NestedScrollView scroll = watch.findViewById(R.id.watch_scroll);
        RecyclerView suggestions = watch.findViewById(R.id.suggest_recyclerView);
        // The screen is scrolled first so that the tap's return to the top can be observed.
        scroll.scrollTo(0, 400);
        assertTrue(scroll.getScrollY() > 0);
        suggestions.getChildAt(2).performClick();

        assertEquals("kb-bread-01", text(watch, R.id.player_watch));
        assertEquals("No-knead bread in four steps", text(watch, R.id.titleWatch_textview));
        assertEquals("Kitchen Basics", text(watch, R.id.channelNameWatch_textview));
        // After a suggestion tap the views line is empty, so the first video's count is not
        // carried over.
        assertEquals("", text(watch, R.id.viewsTimeWatch_textview));
        // Suggestions reload for the new video, and the server ranks Kitchen Basics videos first
        // for it.
        TestSupport.waitUntil(() -> suggestions.getChildCount() > 0
                && TestSupport.texts(suggestions.getChildAt(0)).contains("Kitchen Basics"));
        // The return to the top may be posted or animated, so it is waited for.
        TestSupport.waitUntil(() -> scroll.getScrollY() == 0);
    }

    @Test
    public void backClosesTheScreenAndDropsTheAdListeners() {
        WatchingActivity watch = watchMostViewed();
        watch.onBackPressed();
        assertTrue(watch.isFinishing());
        assertEquals(R.anim.right_out, shadowOf(watch).getPendingTransitionExitAnimationResourceId());
        // With no listener, the stub's showInterstitial returns before clearing readiness, so
        // readiness staying true proves the listener was removed.
        IronSource.setInterstitialReady(true);
        IronSource.showInterstitial();
        assertTrue("no listener was left to show the ad to", IronSource.isInterstitialReady());
        // Readiness is static, so it is reset for later tests.
        IronSource.setInterstitialReady(false);
    }

    @Test
    public void readyAdShowsBeforeASuggestionPlaysAndBeforeTheScreenCloses() {
        WatchingActivity watch = watchMostViewed();
        IronSource.setInterstitialReady(true);
        ((RecyclerView) watch.findViewById(R.id.suggest_recyclerView)).getChildAt(2).performClick();
        // The stub clears readiness only when it shows the ad to a listener.
        assertFalse("the ad was shown", IronSource.isInterstitialReady());
        assertEquals("kb-bread-01", text(watch, R.id.player_watch));

        IronSource.setInterstitialReady(true);
        watch.onBackPressed();
        assertFalse("the ad was shown", IronSource.isInterstitialReady());
        assertTrue(watch.isFinishing());
    }

    @Test
    public void playerErrorsShowTheDialogAndRetryOrAToast() {
        WatchingActivity watch = watchMostViewed();
        TextView player = watch.findViewById(R.id.player_watch);
        // SERVICE_MISSING is recoverable in the stub result, so the error dialog is expected.
        watch.onInitializationFailure(watch.getPlayerProvider(),
                YouTubeInitializationResult.SERVICE_MISSING);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        player.setText("");
        // The player text is cleared first, so seeing sb-light-01 again proves the result with
        // request code 1 re-ran initialization.
        watch.onActivityResult(1, 0, null);
        assertEquals("sb-light-01", player.getText().toString());

        // INTERNAL_ERROR is not recoverable, so a toast carries the result's name instead.
        watch.onInitializationFailure(watch.getPlayerProvider(), YouTubeInitializationResult.INTERNAL_ERROR);
        assertEquals(watch.getString(R.string.error_player, "INTERNAL_ERROR"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchScreenPromotesTheLeastShownSeededAppAndCountsAnInstall() {
        WatchingActivity watch = watchMostViewed();
        FrameLayout ads = watch.findViewById(R.id.ads_area);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(List.of("Quick Notes", "Jot down ideas in a tap.", "Install"), TestSupport.texts(ads));
        ImageView logo = ads.findViewById(R.id.logo_imageView);
        TestSupport.waitUntil(() -> logo.getDrawable() != null);

        ads.findViewById(R.id.install_button).performClick();
        assertEquals("market://details?id=com.example.quicknotes", shadowOf(watch).getNextStartedActivity().getDataString());
        // The stored count gains +1 for the showing and +300 for the install. get(0) is read in
        // stored order.
        assertEquals(301, AppPromoter.loadApps(watch).get(0).getShowed());

        WatchingActivity next = Robolectric.buildActivity(WatchingActivity.class, watch.getIntent()).setup().get();
        // A new screen with the same intent now shows Sky Weather, because Quick Notes' count has
        // jumped past it.
        assertEquals("Sky Weather", TestSupport.texts(next.findViewById(R.id.ads_area)).get(0));
    }

    /** Least shown first, ties to the first; +1 when shown, +300 on install; nothing for an empty store. */
    @Test
    public void promotionRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Seeds A=2, B=1 and C=1 under the key the promoter reads.
        PreferenceStore.write(activity, "app_promote", "[{\"title\":\"A\",\"package\":\"a\",\"showed\":2},"
                + "{\"title\":\"B\",\"package\":\"b\",\"showed\":1},{\"title\":\"C\",\"package\":\"c\",\"showed\":1}]");
        FrameLayout area = new FrameLayout(activity);
        AppPromoter.showPromotion(area, activity);
        // B and C tie at 1, and the first in stored order wins, so B is shown and goes to 2.
        assertEquals("B", TestSupport.texts(area).get(0));
        // The install takes B to 302. C (1) is then least shown, is shown and goes to 2, while A
        // stays 2.
        area.findViewById(R.id.install_button).performClick();
        AppPromoter.showPromotion(area, activity);
        assertEquals("C", TestSupport.texts(area).get(0));
        List<AppModel> apps = AppPromoter.loadApps(activity);
        // Stored order is kept, so A, B and C read back as 2, 302 and 2.
        assertEquals(List.of(2, 302, 2), List.of(apps.get(0).getShowed(), apps.get(1).getShowed(), apps.get(2).getShowed()));

        PreferenceStore.write(activity, "app_promote", "[]");
        FrameLayout empty = new FrameLayout(activity);
        empty.setVisibility(View.GONE);
        // With no apps the area is left untouched: still GONE, with no views added.
        AppPromoter.showPromotion(empty, activity);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(0, empty.getChildCount());
    }

    @Test
    public void textFormatterCases() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1,234,567 views", TextFormatter.formatViewCount(context, 1234567));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // Three days and an hour reads as "3 days". The extra hour keeps the difference off the
        // exact day boundary.
        assertEquals("3 days ago", TextFormatter.formatPublishedDate(context,
                iso.format(new Date(now - 3 * DateUtils.DAY_IN_MILLIS - DateUtils.HOUR_IN_MILLIS))));
        // 36 days is about 5.1 weeks, which reads as "5 weeks".
        assertEquals("5 weeks ago", TextFormatter.formatPublishedDate(context,
                iso.format(new Date(now - 36 * DateUtils.DAY_IN_MILLIS))));
        assertEquals("", TextFormatter.formatPublishedDate(context, ""));
        // Empty or unparseable dates give an empty string, not an exception.
        assertEquals("", TextFormatter.formatPublishedDate(context, "last Tuesday"));
    }

    @Test
    public void failedRelatedRequestFallsBackToTheVideosPassedOn() throws Exception {
        // The intent is taken while the server is reachable, so it carries the trending videos.
        // Only the related request fails afterwards.
        Intent tapped = mostViewedTapped();
        TestSupport.pointApiAtClosedPort();
        RecyclerView suggestions = watch(tapped).findViewById(R.id.suggest_recyclerView);
        // The twelve rows are the trending list passed in the intent, shown in place of related
        // videos. Its first row is the watched video itself.
        assertEquals(12, suggestions.getAdapter().getItemCount());
        assertEquals("Why the sky is blue", TestSupport.texts(suggestions.getChildAt(0)).get(0));
    }
}
