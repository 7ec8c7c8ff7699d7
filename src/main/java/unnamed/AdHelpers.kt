/*
 * Wires the Adivery ad SDK into the app: it configures the SDK, shows app-open ads when an
 * activity resumes, loads banner and native ads, grants rewards, and runs a skip countdown.
 * Several entry points return early when App.adFree is set, but configureAds, prepareAppOpenAd and
 * showAd do not check it. Native ads are filled from an ads.json array in the activity's cache
 * "ad" folder. bindNativeAd reads that file lazily, picks one entry at random, and reads its
 * fields through the JSONObject getters. showCloseDialog adds a quit prompt to MainActivity.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

import com.adivery.sdk.Adivery
import com.adivery.sdk.AdiveryBannerAdView
import com.adivery.sdk.AdiveryListener
import com.adivery.sdk.AdiveryNativeAdView
import com.veldeza.games.App
import com.veldeza.games.MainActivity
import com.veldeza.psx.tekken_2.R

import java.io.File
import java.util.Locale
import java.util.Random

import org.json.JSONArray
import org.json.JSONObject

private const val AD_ID_INIT = "YOUR_ADIVERY_APP_ID"
private const val AD_ID_APP_OPEN = "YOUR_APP_OPEN_PLACEMENT_ID"
private const val AD_ID_REWARDED = "YOUR_REWARDED_PLACEMENT_ID"

fun Activity.configureAds() {
    Adivery.configure(applicationContext as Application, AD_ID_INIT)
}

/**
 * Returns true without configuring when the device is below API 21, prefs.isFirstRun is set or
 * prefs.isConfigured() holds; otherwise it configures the SDK and returns false. The preferences
 * come from the SharedPreferences file named after the package, fetched on each access of
 * sharedPrefs.
 */
fun Application.initAdsIfNeeded(): Boolean {
    val prefs = object : AdPreferences {
        override val sharedPrefs: SharedPreferences
            get() = getSharedPreferences(packageName, Context.MODE_PRIVATE)
    }

    if (Build.VERSION.SDK_INT < 21 || prefs.isFirstRun || prefs.isConfigured()) {
        return true
    }

    Adivery.configure(this, AD_ID_INIT)
    return false
}

fun Activity.prepareAppOpenAd() {
    Adivery.prepareAppOpenAd(this, AD_ID_APP_OPEN)
}

fun Application.registerAppOpenAds() {
    if (App.adFree) return

    // Starts at 0, so the first resume after registration sees a huge gap and shows an ad. All
    // activities share this one value, so a pause in one activity followed a few ms later by a
    // resume in another counts as a short gap.
    var lastPauseTime = 0L
    registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Prepares the app-open placement for every created activity, before any of its
            // resumes can try to show it.
            activity.prepareAppOpenAd()
        }

        override fun onActivityDestroyed(activity: Activity) = Unit

        override fun onActivityPaused(activity: Activity) {
            lastPauseTime = System.currentTimeMillis()
        }

        override fun onActivityResumed(activity: Activity) {
            val elapsedSinceLastPause = System.currentTimeMillis() - lastPauseTime
            // Example: paused at 10,000 ms and resumed at 14,000 gives 4,000, so no ad; resumed at
            // 17,000 gives 7,000, which is over 6,000 and shows the app-open ad.
            if (elapsedSinceLastPause > 6000) {
                Adivery.showAppOpenAd(activity, AD_ID_APP_OPEN)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) = Unit
    })
}

fun Activity.loadBanner(banner: AdiveryBannerAdView) {
    if (App.adFree) return

    banner.loadAd()
}

fun Activity.loadNativeAd(native: AdiveryNativeAdView) {
    // Binding happens before the adFree check, so the cached ad fills the views even when ad-free;
    // only the SDK load is skipped.
    bindNativeAd(native)
    if (App.adFree) return

    native.loadAd()
}

/**
 * free defaults to App.adFree, and passing true makes the call do nothing. This method prepares
 * the ad and attaches the listener but never shows it; showAd does that.
 */
fun Activity.showRewardedAd(reward: () -> Unit, free: Boolean = App.adFree) {
    if (free) return

    Adivery.prepareRewardedAd(this, AD_ID_REWARDED)
    // Removing first keeps a single listener on the placement, so repeated calls do not stack
    // reward callbacks.
    Adivery.removePlacementListener(AD_ID_REWARDED)
    Adivery.addPlacementListener(AD_ID_REWARDED, object : AdiveryListener() {
        override fun onRewardedAdClosed(placementId: String, rewarded: Boolean) {
            // reward runs only when the SDK reports the ad as rewarded; closing it early grants
            // nothing.
            if (rewarded) {
                reward()
            }
        }
    })
}

/**
 * Counts down 7 seconds with one tick per second. skipAd only gets its click listener in onFinish,
 * so tapping it does nothing before then.
 */
fun Activity.startSkipCountdown(skipAd: TextView, next: (View) -> Unit) {
    object : CountDownTimer(7000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            val digit = getString(R.string.skip_ad_digit)
            // The count is rounded up to whole seconds: 6,999 ms left gives 6 + 1 = 7, and 999 ms
            // gives 0 + 1 = 1. The skip_ad_digit format must accept an integer.
            val text = String.format(Locale.getDefault(), digit, millisUntilFinished / 1000 + 1)
            skipAd.text = text
        }

        override fun onFinish() {
            skipAd.setText(R.string.skip_ad)
            skipAd.setOnClickListener {
                next(it)
            }
        }
    }.start()
}

fun Activity.showAd() {
    Adivery.showAd(AD_ID_REWARDED)
}

/**
 * OK finishes the activity, Cancel only closes the dialog, and the neutral rate button calls
 * openComments.
 */
fun MainActivity.showCloseDialog() {
    val alertDialog = AlertDialog.Builder(this)
    alertDialog.setPositiveButton(android.R.string.ok) { _, _ ->
        finish()
    }
    alertDialog.setNegativeButton(android.R.string.cancel, null)
    alertDialog.setNeutralButton(R.string.rate) { _, _ ->
        openComments()
    }
    alertDialog.setTitle(R.string.close_title)
    alertDialog.setMessage(R.string.close_message)
    // The decor view is taken from the dialog returned by show(); if the window is null,
    // styleViews receives null.
    styleViews(alertDialog.show().window?.decorView)
}

/// Helpers ///

fun Activity.bindNativeAd(native: AdiveryNativeAdView) {
    // Lazy, so the file is read and one random ad picked at most once and shared by the button,
    // headline, icon and link; if none of these views exist, the file is never read. A missing
    // file or an empty array binds an empty ad.
    val nativeAdFile = lazy { File(getAdCacheDir(), "ads.json") }
    val nativeAdJson = lazy {
        val file = getAdFile(nativeAdFile)
        val nativeAds = if (file.exists()) JSONArray(file.readText()) else JSONArray()
        if (nativeAds.length() == 0) JSONObject() else nativeAds.optJSONObject(nativeAds.randomIndex())
    }

    native.callToActionView?.apply {
        text = getAdJson(nativeAdJson).getCallToAction()
        setOnClickListener {
            openAdLink(nativeAdJson, it)
        }
    }
    native.headlineView?.text = getAdJson(nativeAdJson).getAdHeadline()
    // An empty image name makes the path point at the "ad" folder itself. decodeFile returns null
    // for anything it cannot decode, which leaves the icon without a bitmap.
    native.iconView?.setImageBitmap(
        BitmapFactory.decodeFile(File(getAdCacheDir(), getAdJson(nativeAdJson).getAdImageName()).path)
    )
}

/**
 * optString returns "" for a missing key, so these getters never return null, even for the empty
 * JSONObject bound when no ads exist.
 */
fun JSONObject.getCallToAction(): String = optString("a")

fun JSONObject.getAdImageName(): String = optString("i")

fun JSONObject.getAdHeadline(): String = optString("n")

fun JSONObject.getAdLink(): String = optString("l")

private fun getAdFile(file: Lazy<File>): File = file.value

private fun getAdJson(json: Lazy<JSONObject>): JSONObject = json.value

/**
 * The folder that holds ads.json and the icon images named in it.
 */
fun Activity.getAdCacheDir(): File {
    return File(cacheDir, "ad")
}

fun JSONArray.randomIndex(): Int {
    // Returns 0 to length() - 1 using a new Random on each call. nextInt throws for a length of 0,
    // which is why bindNativeAd checks for an empty array first.
    return Random().nextInt(length())
}

private fun Activity.openAdLink(ad: Lazy<JSONObject>, view: View) {
    try {
        // A link that no installed app can open is ignored, so the click does nothing.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getAdJson(ad).getAdLink())))
    } catch (ignored: ActivityNotFoundException) {
    }
}
