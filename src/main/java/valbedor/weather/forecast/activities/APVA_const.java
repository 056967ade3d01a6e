/*
 * Static values that other screens read: Facebook placement ids for banner, native and
 * interstitial ads, a privacy policy address, an AdMob switch and the app's package name.
 */
package valbedor.weather.forecast.activities;

public class APVA_const {
    public static String FB_INTRESTITIAL_AD_PUB_ID = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String FB_NATIVE_PUB_ID = "YOUR_FB_NATIVE_PLACEMENT_ID";
    public static String FB_BANNER_PUB_ID = "YOUR_FB_BANNER_PLACEMENT_ID";
    public static String PRIVACY_POLICY = "http://apps.example/privacy-policy.html";
    public static boolean isActive_adMob = true;
    public static String APP_PACKAGE = "valbedor.weather.forecast";

}
