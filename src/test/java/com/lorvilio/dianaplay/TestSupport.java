/*
 * Helpers shared by the Robolectric tests. waitUntil steps the main looper until asynchronous work
 * has landed, and the launch helpers build on it: they chain LoadActivity into the MainActivity it
 * starts, then wait for rows. The other helpers redirect the API's base URL to a dead port and
 * collect visible text from a view tree in layout order.
 */
package com.lorvilio.dianaplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiConfig;

import com.lorvilio.dianaplay.main.LoadActivity;
import com.lorvilio.dianaplay.main.MainActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TestSupport {

    /** Idles the main looper, moving its clock, until the condition holds; ten real seconds at most. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass runs the due main-thread tasks and moves the looper clock by 16 ms, so
            // posted and delayed callbacks fire. The real clock only bounds the total wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    public static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda keep the intent it polls for, since a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Launches LoadActivity with the given intent and builds the MainActivity it starts. */
    public static MainActivity launchMain(Intent launch) {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
        // The intent LoadActivity started is reused unchanged, so any extras LoadActivity put on
        // it reach MainActivity.
        return Robolectric.buildActivity(MainActivity.class, nextStarted(load)).setup().get();
    }

    /** Launches the app and waits for the trending tab's rows. */
    public static MainActivity mainWithTrending() {
        MainActivity main = launchMain(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
        RecyclerView trending = main.findViewById(R.id.video_list);
        waitUntil(() -> trending.getChildCount() > 0);
        return main;
    }

    public static void pointApiAtClosedPort() throws IOException {
        // Port 0 picks a free port, and the socket closes when the block ends, so nothing listens
        // there and API calls fail quickly.
        try (ServerSocket socket = new ServerSocket(0)) {
            ApiConfig.baseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/youtube/v3/";
        }
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE drops its whole subtree, and TextViews with empty text add
        // nothing.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
