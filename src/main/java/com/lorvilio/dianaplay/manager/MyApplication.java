/*
 * Sets up process-wide services at app start: push notifications with a handler for opened
 * notifications, and a shared Retrofit instance handed to ApiClient. In onCreate, notifications
 * are set up first, then buildRetrofit fills the static field before ApiClient.init reads it, so
 * that order must hold. When a notification is tapped, the handler opens LoadActivity if the
 * payload has a video id; otherwise it opens an app's store page if the payload names an app.
 */
package com.lorvilio.dianaplay.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.lorvilio.dianaplay.main.LoadActivity;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import app.api.ApiClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyApplication extends MultiDexApplication {
    /**
     * This is static so onCreate can pass the instance that buildRetrofit just assigned; it stays
     * null until buildRetrofit runs.
     */
    private static Retrofit retrofit;

    /**
     * Each call builds a new Gson, OkHttp client and Retrofit and overwrites the static field, so
     * callers holding an earlier instance keep the old one.
     */
    public static Retrofit buildRetrofit() {
        final int timeout = 15;
        //convert to Gson
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lenient mode lets Gson accept slightly malformed JSON instead of throwing while parsing
        // responses.
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        //config connection
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // Connect, read and write each get the same 15-second limit, so a stalled phase fails
        // after 15 s on its own.
        builder.connectTimeout(timeout, TimeUnit.SECONDS);
        builder.readTimeout(timeout, TimeUnit.SECONDS);
        builder.writeTimeout(timeout, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        //build retrofit
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit.Builder.build throws if no base URL is set, so one must be given here.
        retrofitBuilder.baseUrl("http://google.com");
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.client(client);
        retrofit = retrofitBuilder.build();
        return retrofit;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This installs the secondary dex files as soon as a context exists, before onCreate
        // touches classes stored in them.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notifications that arrive while the app is in front are shown as normal system
        // notifications, and the device is unsubscribed if the user turns notifications off.
        OneSignal.Builder oneSignalInitBuilder = OneSignal.startInit(this);
        oneSignalInitBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        oneSignalInitBuilder.unsubscribeWhenNotificationsAreDisabled(true);
        oneSignalInitBuilder.setNotificationOpenedHandler(new OpenNotificationHandler());
        oneSignalInitBuilder.init();
        //set up retrofit
        buildRetrofit();
        // This must follow buildRetrofit; otherwise ApiClient would receive null on the first
        // launch.
        ApiClient.init(retrofit);
    }

    public class OpenNotificationHandler implements OneSignal.NotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            String videoID = null, packageApp = null;
            // additionalData is null when the notification has no custom data; both ids then stay
            // null and the tap opens nothing.
            if (data != null) {
                // The null fallback makes a missing key come back as null, so the checks below can
                // tell absent from present.
                videoID = data.optString("video_id", null);
                packageApp = data.optString("app_id", null);
            }

            // The video id takes precedence: a payload carrying both keys opens only the video.
            if (videoID != null) {
                Intent intent = new Intent(getApplicationContext(), LoadActivity.class);
                intent.putExtra("video_id", videoID);
                // NEW_TASK is required because this starts an activity from the application
                // context, not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else if (packageApp != null) {
                // The market scheme is handled by a store app; if none is installed, the catch
                // below opens the web page instead.
                Uri link = Uri.parse("market://details?id=" + packageApp);
                Intent intent = new Intent(Intent.ACTION_VIEW, link);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // This web fallback can itself throw if no app handles the URL, and nothing
                    // here catches that.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageApp))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
    }
}
