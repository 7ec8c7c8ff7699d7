/*
 * Keeps the ad state in SharedPreferences: a start count, the time of the last Disable Ads reward,
 * and a premium flag. An implementer supplies only sharedPrefs; every other member forwards to
 * AdPreferencesDefaults, whose static methods Java callers can use directly. isConfigured combines
 * them into one answer.
 */
package unnamed

import android.content.SharedPreferences

interface AdPreferences {

    val sharedPrefs: SharedPreferences

    val editor: SharedPreferences.Editor
        get() = AdPreferences.AdPreferencesDefaults.getEditor(this)

    /** The starts recorded so far. */
    var count: Int
        get() = AdPreferences.AdPreferencesDefaults.getCount(this)
        set(value) = AdPreferences.AdPreferencesDefaults.setCount(this, value)

    /** When Disable Ads last rewarded, in milliseconds; 0 if never. */
    var timestamp: Long
        get() = AdPreferences.AdPreferencesDefaults.getTimestamp(this)
        set(value) = AdPreferences.AdPreferencesDefaults.setTimestamp(this, value)

    val duration: Long
        get() = AdPreferences.AdPreferencesDefaults.getDuration(this)

    val isPremium: Boolean
        get() = AdPreferences.AdPreferencesDefaults.isPremium(this)

    val isFirstRun: Boolean
        get() = AdPreferences.AdPreferencesDefaults.isFirstRun(this)

    fun isConfigured(): Boolean {
        return AdPreferences.AdPreferencesDefaults.isConfigured(this)
    }

    /**
     * Each method takes the host and reads back through its members, so a host that overrides a
     * member such as duration changes these results too.
     */
    object AdPreferencesDefaults {
        @JvmStatic
        fun getEditor(host: AdPreferences): SharedPreferences.Editor {
            // edit returns a new Editor on every call, so each setter writes only its own key.
            return host.sharedPrefs.edit()
        }

        @JvmStatic
        fun getCount(host: AdPreferences): Int {
            return host.sharedPrefs.getInt("count", 0)
        }

        @JvmStatic
        fun setCount(host: AdPreferences, count: Int) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after already sees the new count.
            host.editor.putInt("count", count).apply()
        }

        @JvmStatic
        fun getTimestamp(host: AdPreferences): Long {
            return host.sharedPrefs.getLong("timestamp", 0L)
        }

        @JvmStatic
        fun setTimestamp(host: AdPreferences, timestamp: Long) {
            host.editor.putLong("timestamp", timestamp).apply()
        }

        @JvmStatic
        fun getDuration(host: AdPreferences): Long {
            // A reward keeps ads off for one day.
            return 24 * 60 * 60 * 1000L
        }

        @JvmStatic
        fun isPremium(host: AdPreferences): Boolean {
            // No purchase flow exists, so nothing in the app stores this.
            return host.sharedPrefs.getBoolean("premium", false)
        }

        @JvmStatic
        fun isFirstRun(host: AdPreferences): Boolean {
            // App.onCreate stores count plus one on every start, so this is true only before that
            // first increment.
            return host.count == 0
        }

        @JvmStatic
        fun isConfigured(host: AdPreferences): Boolean {
            // Ads need no configuring for a premium user or while a reward keeps them off.
            return host.isPremium || isAdsDisabled(host)
        }

        @JvmStatic
        fun isAdsDisabled(host: AdPreferences): Boolean {
            val timestamp = host.timestamp
            // Example: a reward 23 h ago gives 82,800,000 < 86,400,000, so ads stay off; at
            // exactly 24 h the difference equals duration and ads are back. A timestamp of 0 is
            // never treated as a reward.
            return timestamp > 0 && System.currentTimeMillis() - timestamp < host.duration
        }

        @JvmStatic
        fun clearAdState(host: AdPreferences) {
            // The reward of Disable Ads: ads stay off for duration from now.
            host.timestamp = System.currentTimeMillis()
        }
    }
}
