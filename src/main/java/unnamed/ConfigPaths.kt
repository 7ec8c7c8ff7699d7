/*
 * Builds the paths handed to the emulator: the settings file inside the app's data dir, and the
 * root of external storage.
 */
package unnamed

import android.app.Activity
import android.os.Environment
import java.io.File

/** Where the emulator finds its settings file and its shared folder. */
object ConfigPaths {
    /** retro.cfg, which the archive A unpacks into the app's data dir. */
    fun configFile(activity: Activity): String {
        return File(activity.applicationInfo.dataDir, "retro.cfg").path
    }

    val externalDir: String
        get() = Environment.getExternalStorageDirectory().path
}
