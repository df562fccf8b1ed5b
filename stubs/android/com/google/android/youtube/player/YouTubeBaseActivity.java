// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which needs the
// YouTube app on a device. Only the members this app calls.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
