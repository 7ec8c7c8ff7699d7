/*
 * Unpacks three encrypted archive assets, "A", "jni" and "B", from the APK into app storage on a
 * background thread, behind MainActivity's progress dialog. The interface's default methods
 * forward to ArchiveExtractorDefaults, and an implementer supplies activity, filesDirectory and
 * the archive and marker paths. Control runs from ensureExtracted to extractInBackground to
 * extractAllAssets, which calls extractArchive for each archive in turn. Each asset is decrypted
 * as a stream and extracted either directly or, when memory is short, from a copy in the cache. A
 * marker file is then written, and isExtracted reads these markers so a later launch skips
 * finished work.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.widget.Toast

import com.veldeza.games.MainActivity

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

interface ArchiveExtractor {

    val activity: MainActivity

    val filesDirectory: File

    val cacheDirectory: File
        get() = ArchiveExtractor.ArchiveExtractorDefaults.getCacheDirectory(this)

    fun ensureExtracted() {
        ArchiveExtractor.ArchiveExtractorDefaults.ensureExtracted(this)
    }

    fun extractInBackground() {
        ArchiveExtractor.ArchiveExtractorDefaults.extractInBackground(this)
    }

    fun isExtracted(archive: String): Boolean {
        return ArchiveExtractor.ArchiveExtractorDefaults.isExtracted(this, archive)
    }

    /**
     * destDir defaults to cacheDirectory, which is the activity's cacheDir unless an implementer
     * overrides it.
     */
    fun extractArchive(archive: String, destDir: File = cacheDirectory) {
        return ArchiveExtractor.ArchiveExtractorDefaults.extractArchive(this, archive, destDir)
    }

    /**
     * Must be supplied by the implementer; ArchiveExtractorDefaults.getArchiveFile gives a
     * cacheDirectory path it can forward to.
     */
    fun getArchiveFile(archive: String): File

    fun getMarkerFile(archive: String): File

    /**
     * Copies the stream to the archive file when available memory is below twice the asset size;
     * returns whether it did so.
     */
    @Throws(IOException::class)
    fun copyIfLowMemory(stream: InputStream, archive: String): Boolean {
        return ArchiveExtractor.ArchiveExtractorDefaults.copyIfLowMemory(this, stream, archive)
    }

    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun openDecryptedAsset(archive: String): BufferedInputStream {
        return ArchiveExtractor.ArchiveExtractorDefaults.openDecryptedAsset(this, archive)
    }

    object ArchiveExtractorDefaults {
        @JvmStatic
        fun extractAllAssets(activity: MainActivity) {
            // "A" goes to filesDirectory, the other two to cacheDirectory.
            activity.extractArchive("A", activity.filesDirectory)
            activity.extractArchive("jni")
            activity.extractArchive("B")
            // The dialog is dismissed on the UI thread. This runs after all three attempts, even
            // failed ones, because extractArchive catches its own errors.
            activity.runOnUiThread {
                dismissProgress(activity)
            }
        }

        @JvmStatic
        fun dismissProgress(activity: MainActivity) {
            activity.progress.dismiss()
        }

        @JvmStatic
        fun extractInBackground(activity: ArchiveExtractor) {
            val mainActivity = activity.activity
            // Decryption and extraction run off the UI thread while the progress dialog is shown.
            Thread { extractAllAssets(mainActivity) }.start()

            val dialog = mainActivity.progress
            mainActivity.runOnUiThread {
                dialog.show()
            }
        }

        @JvmStatic
        fun ensureExtracted(activity: ArchiveExtractor) {
            // If any one marker is missing or stale, all three archives are extracted again,
            // because extractAllAssets skips none.
            val needExtract = !(activity.isExtracted("A") && activity.isExtracted("jni") && activity.isExtracted("B"))
            if (needExtract) {
                activity.extractInBackground()
            }
        }

        @JvmStatic
        fun extractArchive(activity: ArchiveExtractor, archive: String, destDir: File) {
            val password = "Tekken 2" + "_" + "arm64-v8a" + "_" + "myket" + "Release"
            try {
                BufferedInputStream(activity.openDecryptedAsset(archive)).use {
                    // When memory is short, the decrypted bytes are first written to the archive
                    // file in the cache and extracted from there. Otherwise extraction reads
                    // straight from the stream and no copy is made on disk.
                    if (activity.copyIfLowMemory(it, archive)) {
                        activity.getArchiveFile(archive).extractRarFile(destDir, password)
                    } else {
                        it.extractRarStream(destDir, password)
                    }
                }
                // Removes the temporary copy; when none was made, delete just returns false.
                activity.getArchiveFile(archive).delete()
                // Marks the archive as extracted
                activity.getMarkerFile(archive).writeText("2-_arm64-v8a-myket")
            } catch (e: Exception) {
                // The error is shown as a toast on the UI thread, and extractAllAssets goes on
                // with the next archive.
                activity.activity.runOnUiThread {
                    showError(activity, e)
                }
            }
        }

        @JvmStatic
        fun showError(activity: ArchiveExtractor, exception: Exception) {
            Toast.makeText(activity.activity, exception.toString(), Toast.LENGTH_LONG).show()
        }

        @JvmStatic
        fun getCacheDirectory(activity: ArchiveExtractor): File {
            return activity.activity.cacheDir
        }

        @JvmStatic
        fun openDecryptedAsset(activity: ArchiveExtractor, archive: String): BufferedInputStream {
            // Every archive is decrypted with the same key from AesKeyHolder.
            val keySpec = SecretKeySpec(AesKeyHolder.key, "AES")
            val cipher = Cipher.getInstance("AES")
            cipher.init(Cipher.DECRYPT_MODE, keySpec)
            // The cipher stream decrypts data only as it is read; nothing is decrypted up front.
            return activity.activity.assets.open(archive).let {
                CipherInputStream(it as? BufferedInputStream ?: BufferedInputStream(it, DEFAULT_BUFFER_SIZE), cipher)
            }.let {
                it as? BufferedInputStream ?: BufferedInputStream(it, DEFAULT_BUFFER_SIZE)
            }
        }

        @JvmStatic
        fun copyIfLowMemory(activity: ArchiveExtractor, stream: InputStream, archive: String): Boolean {
            val memInfo = ActivityManager.MemoryInfo()
            (activity.activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memInfo)
            // Both sizes use integer MiB and are rounded down. Example: 300 MiB free and a 200 MiB
            // asset gives 300 < 400, so the stream is copied; with 500 MiB free it is streamed.
            val availableMemory = memInfo.availMem / (1024 * 1024)
            // openFd needs the asset to be stored uncompressed in the APK, otherwise it throws.
            // The length used is that of the encrypted asset.
            val assetFileDescriptor = activity.activity.assets.openFd(archive)
            val fileSize = assetFileDescriptor.length / (1024 * 1024)
            val isLowMemory = availableMemory < fileSize * 2
            assetFileDescriptor.close()

            if (isLowMemory) {
                // This reads the stream to its end, so the caller must then extract from the file,
                // not from the stream.
                FileOutputStream(activity.getArchiveFile(archive)).use { stream.copyTo(it) }
            }

            return isLowMemory
        }

        @JvmStatic
        fun isExtracted(activity: ArchiveExtractor, archive: String): Boolean {
            val marker = activity.getMarkerFile(archive)
            // The marker's content must equal the same fixed text extractArchive writes. Any other
            // content counts as not extracted, so both literals must change together to force
            // re-extraction.
            return marker.exists() && marker.readText() == "2-_arm64-v8a-myket"
        }

        @JvmStatic
        fun getMarkerFile(activity: ArchiveExtractor, archive: String): File {
            // One marker per archive in cacheDirectory, for example "jni.cache".
            return File(activity.cacheDirectory, "${archive}.cache")
        }

        @JvmStatic
        fun getArchiveFile(activity: ArchiveExtractor, archive: String): File {
            return activity.cacheDirectory.resolve(archive)
        }

        @JvmStatic
        fun getFilesDirectory(activity: ArchiveExtractor): File {
            // The app's data directory root, the parent of both its files and cache folders.
            return File(activity.activity.applicationInfo.dataDir)
        }
    }
}
