// Stand-in for the Unity Ads SDK (an ad service). There is no ad server, so no placement is ever
// ready unless a test's own call sets it ready; showing it calls the listeners as an ad that
// starts and finishes would.
package com.unity3d.ads;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    /**
     * Only SHOW_ERROR of the real SDK's error kinds exists here.
     */
    public enum UnityAdsError { SHOW_ERROR }

    private static final Set<IUnityAdsListener> listeners = new LinkedHashSet<>();
    private static final Set<String> readyPlacements = new HashSet<>();
    private static Application application;

    /** The SDK's state lives in the app's process: a new app object starts it afresh. */
    public static void initialize(Activity activity, String gameId, boolean testMode) {
        if (activity.getApplication() != application) {
            application = activity.getApplication();
            listeners.clear();
            readyPlacements.clear();
        }
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    /** For tests only: stands for an ad of that placement that has finished loading. */
    public static void setReady(String placementId, boolean ready) {
        if (ready) readyPlacements.add(placementId);
        else readyPlacements.remove(placementId);
    }

    public static boolean isReady(String placementId) {
        return readyPlacements.contains(placementId);
    }

    /**
     * The activity is unused, and every shown ad finishes COMPLETED; real ads can also finish
     * SKIPPED.
     */
    public static void show(Activity activity, String placementId) {
        boolean shown = readyPlacements.remove(placementId);
        for (IUnityAdsListener l : new ArrayList<>(listeners)) {
            if (!shown) {
                l.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId + " is not ready");
                continue;
            }
            l.onUnityAdsStart(placementId);
            l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }
}
