/*
 * Runs the full launch path once to be looked at, not asserted: it points ApiConfig.baseUrl at
 * YouTubeDataApiStub, starts LoadActivity through TestSupport until MainActivity is up, waits for
 * the trending list to fill and then about two seconds more, and prints the window's texts and a
 * PNG of its decor view. Under native graphics mode the PNG shows the real drawing.
 */
package com.lorvilio.dianaplay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiConfig;

import com.lorvilio.dianaplay.main.LoadActivity;
import com.lorvilio.dianaplay.main.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import youtube.YouTubeDataApiStub;

/**
 * Starts the app as the launcher would, under Robolectric as its host, against the YouTube Data
 * API stand-in; prints the main screen's texts and draws it to target/screen-main.png.
 * Run alone: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ApiConfig.baseUrl = YouTubeDataApiStub.start();
        // An ACTION_MAIN intent with the LAUNCHER category, the same one the home screen sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadActivity.class);
        MainActivity main = TestSupport.launchMain(launcher);
        RecyclerView trending = main.findViewById(R.id.video_list);
        // The list fills only after the popular videos are fetched and passed to MainActivity.
        TestSupport.waitUntil(() -> trending.getChildCount() > 0);
        // Two more seconds follow the first row; waitUntil serves as a timed pause because its
        // condition turns true only after the deadline.
        long settled = System.currentTimeMillis() + 2000;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > settled);

        View screen = main.getWindow().getDecorView();
        TestSupport.texts(screen).forEach(System.out::println);
        // The bitmap takes the decor view's laid-out size; the configured screen is 360x640 dp at
        // xhdpi, or 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create
        // directories.
        try (OutputStream out = new FileOutputStream("target/screen-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen-main.png");
    }
}
