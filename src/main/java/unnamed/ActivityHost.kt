/*
 * Gathers the actions a main-screen host can trigger as static helpers that take an ActivityHost
 * and reach Android through the MainActivity it returns. Most helpers build an Intent and start it
 * from that activity: store pages, a share chooser, an email chooser, the about and preference
 * screens, and the emulator screen with ROM, core and config paths as extras. The ROM location
 * comes from the host's getRomsPath, which an implementer can answer with the cache-based helper
 * here. The ad helper calls the activity's ad methods in a fixed order.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.adivery.sdk.R
import com.veldeza.games.AboutActivity
import com.veldeza.games.App
import com.veldeza.games.MainActivity
import com.veldeza.games.NativeAdActivity
import java.io.File

/**
 * HostActions reads the activity and the ROM path only through these two methods, except the ad
 * helper, which uses the activity it is given.
 */
interface ActivityHost {
    fun getActivity(): MainActivity
    fun getRomsPath(): String

    object HostActions {
        @JvmStatic
        fun getApp(host: ActivityHost): App {
            // The cast throws ClassCastException if the application object is not an App.
            return host.getActivity().application as App
        }
        @JvmStatic
        fun restartActivity(host: ActivityHost) {
            host.getActivity().restart()
        }
        @JvmStatic
        @JvmName("openDeveloperPage")
        fun openDeveloperPage(host: ActivityHost): Result<Unit> {
            // Any exception from startActivity, such as no installed app handling this URI scheme,
            // comes back as a failed Result instead of being thrown.
            return runCatching {
                host.getActivity().startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("myket://developer/com.veldeza.psx.tekken_2")
                    )
                )
            }
        }
        @JvmStatic
        @JvmName("openComments")
        fun openComments(host: ActivityHost): Result<Unit> {
            return runCatching {
                host.getActivity().startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("myket://comment?id=com.veldeza.psx.tekken_2")
                    )
                )
            }
        }
        @JvmStatic
        fun watchAdToDisableAds(host: ActivityHost, activity: MainActivity) {
            // The rewarded ad is only prepared while ads are enabled and not removed
            if (App.adsEnabled && !App.adsRemoved) {
                // configureAds runs before showRewardedAd so the rewarded ad is set up when
                // requested. On reward, the ad state is cleared and recreate rebuilds the activity
                // from that cleared state.
                activity.configureAds()
                activity.showRewardedAd(
                    reward = {
                        activity.clearAdState()
                        activity.recreate()
                    },
                    false
                )
            }
            // Runs whether or not the branch above ran.
            activity.showAd()
        }
        @JvmStatic
        fun getRomsDir(host: ActivityHost): File {
            // Uses the host's own getRomsPath, not the helper below, so the implementer decides
            // the directory.
            return File(host.getRomsPath())
        }

        @JvmStatic
        fun getRomsPath(host: ActivityHost): String {
            // For example, a cacheDir of /data/user/0/pkg/cache gives /data/user/0/pkg/cache/roms.
            // Nothing here creates the directory.
            return File(host.getActivity().cacheDir, "roms").path
        }

        @JvmStatic
        fun sendFeedbackEmail(host: ActivityHost) {
            // ACTION_SENDTO with a bare mailto: URI narrows the chooser to email apps. The
            // recipient and the app-name subject travel as extras.
            host.getActivity().startActivity(
                Intent.createChooser(
                    Intent(
                        Intent.ACTION_SENDTO
                    )
                        .setData(Uri.parse("mailto:"))
                        .putExtra(
                            Intent.EXTRA_EMAIL, arrayOf<String>(
                                "developer@mail.example"
                            )
                        )
                        .putExtra(Intent.EXTRA_SUBJECT, host.getActivity().getString(R.string.app_name)),
                    "\u0627\u0631\u0633\u0627\u0644 \u0627\u06cc\u0645\u06cc\u0644 \u0628\u0627..."
                )
            )
        }

        @JvmStatic
        fun shareApp(host: ActivityHost) {
            val intent = Intent(Intent.ACTION_SEND)
            // The download link is appended straight after the localized text, so any separating
            // space must come from the string resource.
            val shareText =
                host.getActivity().getString(com.veldeza.psx.tekken_2.R.string.desc_share_with_friends) + "myket://download/com.veldeza.psx.tekken_2"
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, shareText)
            host.getActivity().startActivity(Intent.createChooser(intent, "Share via"))
        }

        @JvmStatic
        fun openAbout(host: ActivityHost) {
            host.getActivity().startActivity(Intent(host.getActivity(), AboutActivity::class.java))
        }

        @JvmStatic
        fun openRetroPrefs(host: ActivityHost) {
            // The action is the package name plus ".RETRO_PREF". For package a.b, this gives
            // a.b.RETRO_PREF.
            val intent = Intent(host.getActivity().packageName + ".RETRO_PREF")
            // Restricts resolution to this app's own components, so only its matching activity can
            // receive the action.
            intent.setPackage(host.getActivity().packageName)
            host.getActivity().startActivity(intent)
        }

        @JvmStatic
        fun launchEmulator(host: ActivityHost) {
            val activity = host.getActivity()
            activity.startActivity(
                with(
                    Intent(
                        activity,
                        NativeAdActivity::class.java
                    )
                ) {
                    // setFlags replaces any flags already on the intent rather than adding to
                    // them.
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra(
                        "ROM",
                        activity.romsDir.listFiles()!![0].path
                    )
                    putExtra(
                        "LIBRETRO",
                        activity.app.coresPath() + "/pcsx_rearmed.so"
                    )
                    putExtra("CONFIGFILE", ConfigPaths.configFile(activity))
                    // This uses the same key as the line above and is written later, so this
                    // dataDir/retro.cfg path is the value the intent carries.
                    putExtra(
                        "CONFIGFILE", activity.applicationInfo.dataDir + "/retro.cfg"
                    )
                    putExtra(
                        "IME", Settings.Secure.getString(
                            activity.contentResolver,
                            Settings.Secure.DEFAULT_INPUT_METHOD
                        )
                    )
                    putExtra(
                        "DATADIR",
                        activity.applicationInfo.dataDir
                    )
                    putExtra("EXTDIR", ConfigPaths.externalDir)
                    putExtra("ORIENTATION", "")
                    putExtra(
                        "APK",
                        activity.applicationInfo.sourceDir
                    )
                    putExtra(
                        "EXTERNAL",
                        activity.applicationInfo.dataDir
                    )
                }
            )
        }
    }
}
