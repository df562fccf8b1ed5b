/*
 * Exercises MyApplication's notification-open handler and the interstitial gate MainActivity puts
 * in front of navigation, using IronSource and UnityAds classes whose ready flags the tests set
 * and read back. A tap is simulated by building an OSNotificationOpenResult around a JSON payload
 * and calling the handler directly; the intents it starts are then read from the application's
 * shadow. The ad tests take a cleared ready flag as proof that an ad was shown, and the @After
 * hook clears both flags so a ready ad never carries over into the next test.
 */
package com.lorvilio.dianaplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiConfig;
import app.channel.ChannelVideosFragment;

import com.ironsource.mediationsdk.IronSource;
import com.lorvilio.dianaplay.common.entity.VideoModel;
import com.lorvilio.dianaplay.main.LoadActivity;
import com.lorvilio.dianaplay.main.MainActivity;
import com.lorvilio.dianaplay.manager.MyApplication;
import com.lorvilio.dianaplay.module.watch.WatchingActivity;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.unity3d.ads.UnityAds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import youtube.YouTubeDataApiStub;

/** A tapped notification, and the interstitial gate on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndAdTest {
    /**
     * Cast to MyApplication to reach its OpenNotificationHandler.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void pointAtStandIn() throws Exception {
        ApiConfig.baseUrl = YouTubeDataApiStub.start();
    }

    @After
    public void noAdLeftReady() {
        IronSource.setInterstitialReady(false);
        UnityAds.setReady("video", false);
    }

    private ShadowApplication tap(JSONObject data) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        result.notification = new OSNotificationOpenResult.OSNotification();
        result.notification.payload = new OSNotificationOpenResult.OSNotificationPayload();
        result.notification.payload.additionalData = data;
        // OpenNotificationHandler is an inner class, so it is created through the app instance.
        app.new OpenNotificationHandler().notificationOpened(result);
        // The app's shadow records the intents the handler started.
        return shadowOf(app);
    }

    /** Also the rule: video_id wins over app_id. */
    @Test
    public void notificationWithVideoIdOpensThatVideoThroughTheLauncher() throws Exception {
        Intent load = tap(new JSONObject().put("video_id", "ac-folk-02").put("app_id", "com.example.quicknotes"))
                .getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), load.getComponent().getClassName());
        // A start from the application context needs FLAG_ACTIVITY_NEW_TASK, since there is no
        // calling activity.
        assertTrue((load.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // When video_id is present, app_id is not passed on.
        assertNull(load.getStringExtra("app_id"));

        // Feeding the started intent to LaunchMain shows the forwarded video_id ends in a watch
        // screen for that video.
        MainActivity main = TestSupport.launchMain(load);
        Intent watch = TestSupport.nextStarted(main);
        assertEquals("ac-folk-02", ((VideoModel) watch.getSerializableExtra("videoInfo")).getId());
    }

    @Test
    public void notificationWithAppIdOpensItsStorePageAndWithoutIdsNothing() throws Exception {
        JSONObject appOnly = new JSONObject().put("app_id", "com.example.quicknotes");
        // With activity checks off, the market intent is recorded as started even though nothing
        // resolves it.
        assertEquals("market://details?id=com.example.quicknotes", tap(appOnly).getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/apps/details?id=com.example.quicknotes";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the web store link gets an activity, and checkActivities makes starts of
        // unresolvable intents fail, so the handler must fall back from the market link to the web
        // link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        assertEquals(web, tap(appOnly).getNextStartedActivity().getDataString());

        // An empty payload and a null one start nothing.
        assertNull(tap(new JSONObject()).getNextStartedActivity());
        assertNull(tap(null).getNextStartedActivity());
    }

    private static void assertOpensOneWatchScreen(MainActivity main) {
        // Exactly one WatchingActivity start: the ad close must not repeat the navigation.
        assertEquals(WatchingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void readyAdShowsBeforeNavigationAndItsCloseResumesIt() {
        MainActivity main = TestSupport.mainWithTrending();
        RecyclerView trending = main.findViewById(R.id.video_list);
        // With an IronSource ad ready, the tap shows it, which clears the flag, and the watch
        // screen still opens once.
        IronSource.setInterstitialReady(true);
        trending.getChildAt(0).performClick();
        assertFalse("the ad was shown", IronSource.isInterstitialReady());
        assertOpensOneWatchScreen(main);

        UnityAds.setReady("video", true);
        // A ready Unity ad gates openChannel the same way; idling then commits the channel
        // fragment.
        main.openChannel("UCkitchenBasics000000001");
        assertFalse("the ad was shown", UnityAds.isReady("video"));
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_main)
                instanceof ChannelVideosFragment);
    }

    /** Main and watch screens closed otherwise than by back no longer act on a Unity ad. */
    @Test
    public void closedScreensNoLongerActOnUnityAds() {
        // A first MainActivity is created and destroyed without back, so a later Unity ad must not
        // reach it.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        MainActivity main = TestSupport.mainWithTrending();
        ((RecyclerView) main.findViewById(R.id.video_list)).getChildAt(0).performClick();
        // The watch screen is closed the same way; its player view must still hold the first
        // trending video's id after the later Unity ad.
        WatchingActivity closed = Robolectric.buildActivity(WatchingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy().get();
        UnityAds.setReady("video", true);
        main.openChannel("UCkitchenBasics000000001");
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_main)
                instanceof ChannelVideosFragment);
        assertEquals("sb-light-01", ((TextView) closed.findViewById(R.id.player_watch)).getText().toString());
    }

    /** IronSource before Unity; one navigation per ad; with none ready at once, and the next is gated again. */
    @Test
    public void adGateRules() {
        MainActivity main = TestSupport.mainWithTrending();
        RecyclerView trending = main.findViewById(R.id.video_list);
        IronSource.setInterstitialReady(true);
        UnityAds.setReady("video", true);
        // With both ready, IronSource is shown first, Unity stays ready, and one watch screen
        // opens.
        trending.getChildAt(0).performClick();
        assertFalse(IronSource.isInterstitialReady());
        assertTrue(UnityAds.isReady("video"));
        assertOpensOneWatchScreen(main);

        UnityAds.setReady("video", false);
        // With no ad ready, the tap navigates at once.
        trending.getChildAt(1).performClick();
        assertOpensOneWatchScreen(main);
        // A newly ready IronSource ad gates the next tap again.
        IronSource.setInterstitialReady(true);
        trending.getChildAt(2).performClick();
        assertFalse(IronSource.isInterstitialReady());
        assertOpensOneWatchScreen(main);
    }
}
