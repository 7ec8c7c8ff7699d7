/*
 * Runs once per process start. onCreate builds an AdPreferences view of the app's private
 * preferences and stores the result of AdHelpersKt.initAdsIfNeeded in c. It then counts this start
 * and registers app-open ads. The static flags are process-wide and keep their values until the
 * process ends.
 */
package com.veldeza.games;

import android.app.Application;

import java.io.File;

import unnamed.AdHelpersKt;
import unnamed.AdPreferences;

/**
 * The application. Its statics steer the ads of every screen; onCreate sets the ads up.
 */
public class App extends Application {

    /** True while ads were not configured at start: deferred to the menu, or not needed. */
    public static boolean c;

    /** True once the menu has configured the deferred ads. */
    public static boolean d;

    public static boolean adFree;

    public static boolean adsEnabled = true;

    public static boolean adsRemoved;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lambda supplies sharedPrefs, the one member AdPreferences leaves open: the private
        // preferences file named after the package.
        final AdPreferences prefs = () -> getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Runs before the increment below, so during this call the stored count still holds only
        // earlier starts, 0 on the very first.
        c = AdHelpersKt.initAdsIfNeeded(this);
        // Records this start, which ends the first run.
        prefs.setCount(prefs.getCount() + 1);
        AdHelpersKt.registerAppOpenAds(this);
    }

    /**
     * The folder that the jni archive unpacks the emulator's cores into.
     */
    public String coresPath() {
        // The path is rebuilt from getCacheDir on each call and the folder is not created here.
        return new File(getCacheDir(), "cores").getPath();
    }
}
