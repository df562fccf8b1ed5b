/*
 * Mutable static switches for interstitial ads and promoted apps, both on by default.
 */
package app.config;

/**
 * enabled turns the interstitial ads on; promotionEnabled shows the promoted apps.
 */
public class AdConfig {
    public static boolean enabled = true;

    public static boolean promotionEnabled = true;
}
