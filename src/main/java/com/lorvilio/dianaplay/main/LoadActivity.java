/*
 * Runs the launch: it first stores the bundled promoted-app JSON if none is stored yet, then
 * requests up to 25 popular videos and, when the callback fires on the main thread, hands over to
 * MainActivity. Both callbacks end in openMain, which copies the launch intent's extras, adds the
 * videos as JSON when there are some, and finishes this activity so back does not return to it.
 */
package com.lorvilio.dianaplay.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.video.VideoResponse;
import app.storage.PreferenceStore;

import com.google.gson.Gson;
import com.lorvilio.dianaplay.R;
import com.lorvilio.dianaplay.common.entity.VideoModel;

import java.util.List;
import java.util.Scanner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. It fetches the popular videos and starts MainActivity with them as the "videos"
 * extra, forwarding its own extras; a failed fetch starts it without them.
 */
public class LoadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seedPromotedApps();
        ApiClient.fetchPopularVideos(new Callback<VideoResponse>() {
            @Override
            public void onResponse(Call<VideoResponse> call, Response<VideoResponse> response) {
                // A response without a body, such as one with an error status, is handled like a
                // failure.
                openMain(response.body() != null ? response.body().getItems() : null);
            }

            @Override
            public void onFailure(Call<VideoResponse> call, Throwable t) {
                openMain(null);
            }
        }, "snippet,statistics", 25, ApiConfig.apiKey);
    }

    /** The promoted apps ship in res/raw; they are stored once, and their counts kept after. */
    private void seedPromotedApps() {
        // Runs only while the key is unset, so counts saved later are never overwritten by the
        // bundled file.
        if (PreferenceStore.read(getApplicationContext(), "app_promote") == null) {
            Scanner scanner = new Scanner(getResources().openRawResource(R.raw.promote_apps), "UTF-8");
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // resource as one string.
            PreferenceStore.write(getApplicationContext(), "app_promote", scanner.useDelimiter("\\A").next());
            scanner.close();
        }
    }

    private void openMain(List<VideoModel> videos) {
        Intent intent = new Intent(this, MainActivity.class);
        // Copying the launch extras carries values such as video_id or app_id on to MainActivity.
        intent.putExtras(getIntent());
        if (videos != null)
            intent.putExtra("videos", new Gson().toJson(videos));
        startActivity(intent);
        finish();
    }
}
