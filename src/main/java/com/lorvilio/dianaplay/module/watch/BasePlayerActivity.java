/*
 * Base for screens that host a YouTube player. When player setup fails, it either shows the
 * library's recovery dialog with request code 1 or shows a toast with the failure reason. When
 * that dialog returns, it initializes the subclass's provider again with the API key.
 */
package com.lorvilio.dianaplay.module.watch;

import android.content.Intent;
import android.widget.Toast;

import app.api.ApiConfig;

import com.lorvilio.dianaplay.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

public abstract class BasePlayerActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            // Request code 1 links this dialog to onActivityResult, which retries initialization
            // when the dialog closes.
            errorReason.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String.format(
                    getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    protected abstract YouTubePlayer.Provider getPlayerProvider();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // The retry runs for any result code, including a cancelled dialog.
            getPlayerProvider().initialize(ApiConfig.apiKey, this);
        }
    }
}
