/*
 * Picks the stored promoted app with the lowest display count and fills a promotion container with
 * its title, description, logo and banner, wiring an install button to its store listing. The app
 * list is kept as JSON under the "app_promote" preference key; loadApps and saveApps read and
 * overwrite the whole list each time. Each selection adds one to the chosen app's count, and an
 * install click adds 300, which pushes that app behind the others in later selections. Any
 * exception while building the view hides the container.
 */
package com.lorvilio.dianaplay.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AdConfig;
import app.storage.PreferenceStore;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.lorvilio.dianaplay.R;
import com.lorvilio.dianaplay.common.entity.AppModel;

import java.util.ArrayList;
import java.util.List;

public class AppPromoter {
    public static void showPromotion(FrameLayout promotionLayout, Context context) {
        // Selection runs before the enabled and null checks, so the chosen app's count is
        // incremented and saved even when nothing ends up displayed.
        AppModel app = selectLeastShownApp(context);
        if (app != null && AdConfig.promotionEnabled && promotionLayout != null) {
            try {
                promotionLayout.setVisibility(View.VISIBLE);
                // Inflated without attaching, so it can be added explicitly after removeAllViews
                // clears any earlier promotion in the same container.
                View promote_layout = LayoutInflater.from(context).inflate(R.layout.promote_layout, promotionLayout, false);
                promotionLayout.removeAllViews();
                promotionLayout.addView(promote_layout);
                TextView app_name_textView = promote_layout.findViewById(R.id.app_name_textView);
                TextView description_textView = promote_layout.findViewById(R.id.description_textView);
                ImageView logo_imageView = promote_layout.findViewById(R.id.logo_imageView);
                ImageView banner_imageView = promote_layout.findViewById(R.id.banner_imageView);
                app_name_textView.setText(app.getTitle());
                description_textView.setText(app.getDescription());
                Glide.with(context).load(app.getLogo()).into(logo_imageView);
                Glide.with(context).load(app.getBanner()).into(banner_imageView);
                promote_layout.findViewById(R.id.install_button).setOnClickListener(v -> {
                    // The market scheme targets the store app; if no activity handles it, the
                    // catch below opens the web listing instead.
                    Uri uri = Uri.parse("market://details?id=" + app.getmPackage());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + app.getmPackage())));
                    }
                    // The list is reloaded and matched by package. The new count is the shown
                    // app's count plus 300: an app selected at 3 was saved as 4, and a click
                    // stores 304.
                    List<AppModel> appModels = loadApps(context);
                    for (AppModel app1 : appModels){
                        if (app.getmPackage().equals(app1.getmPackage())) {
                            app1.setShowed(app.getShowed() + 300);
                            break;
                        }
                    }
                    saveApps(context, appModels);
                });
            } catch (Exception e) {
                // Leaves no half-built promotion on screen.
                promotionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The scan uses strict greater-than, so ties keep the earliest entry: counts [2, 1, 1] select
     * index 1. An empty list returns null and saves nothing.
     */
    private static AppModel selectLeastShownApp(Context context) {
        List<AppModel> models = loadApps(context);
        AppModel less = null;
        for (AppModel m : models) {
            if (less == null || less.getShowed() > m.getShowed()) {
                less = m;
            }
        }
        if (less != null) {
            less.setShowed(less.getShowed() + 1);
            saveApps(context, models);
        }
        return less;
    }

    /**
     * Never returns null: a missing key, unparsable JSON or any read exception yields a new empty
     * list.
     */
    public static List<AppModel> loadApps(Context context) {
        Gson gson = new Gson();
        List<AppModel> models = null;
        try {
            String json = PreferenceStore.read(context.getApplicationContext(), "app_promote");
            if (json != null) {
                models = gson.fromJson(json, new TypeToken<List<AppModel>>(){}.getType());
            }
        } catch (Exception e) {
        }
        if (models == null) {
            models = new ArrayList<>();
        }
        return models;
    }

    public static void saveApps(Context context, List<AppModel> apps) {
        Gson gson = new Gson();
        String json = gson.toJson(apps);
        PreferenceStore.write(context.getApplicationContext(), "app_promote", json);
    }
}
