/*
 * Holds the app's package name in a static field that callers read after initPackageName has
 * copied it from a Context.
 */
package valbedor.weather.forecast.tohsoft.lib;

import android.content.Context;

public class CoreService {

    /**
     * The app's package name, as used for its store links; empty until initPackageName runs.
     */
    public static String packageName = "";

    public static void initPackageName(Context context) {
        packageName = context.getPackageName();
    }
}
