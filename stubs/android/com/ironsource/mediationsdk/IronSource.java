// Stand-in for the IronSource mediation SDK (an ad service). There is no ad server, so no
// interstitial is ever ready unless a test's own call sets one ready; showing it calls the
// listener as an ad that opens, shows and closes would.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL }

    private static InterstitialListener listener;
    private static boolean interstitialReady;

    /**
     * Ignores its arguments; the real SDK sets itself up with the app key here.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    /** Nothing to load from: readiness comes only from setInterstitialReady. */
    public static void loadInterstitial() {
    }

    /** For tests only: stands for an interstitial that has finished loading. */
    public static void setInterstitialReady(boolean ready) {
        interstitialReady = ready;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        InterstitialListener l = listener;
        if (l == null) return;
        if (!interstitialReady) {
            l.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        interstitialReady = false;
        l.onInterstitialAdOpened();
        l.onInterstitialAdShowSucceeded();
        l.onInterstitialAdClosed();
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void removeInterstitialListener() {
        listener = null;
    }

    /**
     * Empty here; the real SDK uses these lifecycle calls.
     */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
