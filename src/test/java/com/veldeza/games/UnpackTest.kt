/*
 * Tests MainActivity's unpacking of the encrypted archives A, jni and B. A first start extracts
 * every file behind the progress dialog and writes the same marker text for each archive, and a
 * later start with matching markers skips the work. A marker with other text, or one never written
 * because decryption failed, makes that archive unpack again. Under low memory the extractor works
 * from a copy of the archive and deletes the copy afterwards.
 */
package com.veldeza.games

import java.io.File
import java.io.InputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AesKeyHolder
import unnamed.ArchiveExtractor

@RunWith(RobolectricTestRunner::class)
class UnpackTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These extracted files, spread over all three archives and both the data and cache
     * directories, serve as proof that unpacking ran.
     */
    private val unpacked = listOf(File(app.applicationInfo.dataDir, "retro.cfg"), File(app.cacheDir, "cores/pcsx_rearmed.so"),
        File(app.cacheDir, "roms/game.bin"), File(app.cacheDir, "ad/ads.json"), File(app.cacheDir, "ad/ad1.png"))

    /**
     * The marker for an archive is cacheDir/<archive>.cache, and its text is compared on each
     * start.
     */
    private fun marker(archive: String) = File(app.cacheDir, "$archive.cache")

    /**
     * Within one test, files written by an earlier start stay in place, so a later start sees the
     * earlier start's markers.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun firstStartUnpacksEveryArchiveBehindTheProgressDialogAndTheNextStartSkips() {
        val first = start()
        awaitUnpacked(first)
        // ShadowDialog records every dialog that was ever shown, so this check holds even though
        // the dialog is dismissed by now.
        assertTrue(first.progress in ShadowDialog.getShownDialogs())
        assertTrue(unpacked.all { it.exists() })
        for (archive in listOf("A", "jni", "B")) assertEquals("2-_arm64-v8a-myket", marker(archive).readText())
        // With every marker already matching, the second start never shows its dialog.
        assertFalse(start().progress in ShadowDialog.getShownDialogs())
    }

    @Test
    fun aMarkerWithOtherTextUnpacksAgain() {
        awaitUnpacked(start())
        // Any text other than the expected one marks B as stale. The rom is deleted so the test
        // can see that B was extracted again.
        marker("B").writeText("1-_arm64-v8a-myket")
        File(app.cacheDir, "roms/game.bin").delete()
        val second = start()
        awaitUnpacked(second)
        assertTrue(second.progress in ShadowDialog.getShownDialogs())
        assertTrue(File(app.cacheDir, "roms/game.bin").exists())
    }

    @Test
    fun anArchiveThatFailsShowsItsErrorAndIsRetriedOnTheNextStart() {
        // Bumping one byte of the shared key makes decryption fail. The finally block restores the
        // key even if waiting throws, so later starts and tests decrypt normally.
        AesKeyHolder.key[0]++
        try {
            awaitUnpacked(start())
        } finally {
            AesKeyHolder.key[0]--
        }
        assertNotNull(ShadowToast.getTextOfLatestToast())
        // No marker is written for a failed archive, which is what makes the next start, run with
        // the restored key, unpack it again.
        assertFalse(marker("A").exists())
        awaitUnpacked(start())
        assertTrue(unpacked.all { it.exists() })
    }

    @Test
    fun withLowMemoryTheArchiveIsUnpackedFromItsCopyWhichIsThenDeleted() {
        val activity = start().also { awaitUnpacked(it) }
        File(app.cacheDir, "roms").deleteRecursively()
        // The wrapper delegates everything to the activity except copyIfLowMemory. That override
        // always copies the stream into getArchiveFile and returns true, as if memory were low.
        val lowMemory = object : ArchiveExtractor by activity {
            override fun copyIfLowMemory(stream: InputStream, archive: String): Boolean {
                getArchiveFile(archive).outputStream().use { stream.copyTo(it) }
                return true
            }
        }
        // The default implementation is called with the wrapper as receiver, so its
        // copyIfLowMemory call reaches the override.
        ArchiveExtractor.ArchiveExtractorDefaults.extractArchive(lowMemory, "B", app.cacheDir)
        assertTrue(File(app.cacheDir, "roms/game.bin").exists())
        // The copy at cacheDir/B must be gone once extraction has finished.
        assertFalse(File(app.cacheDir, "B").exists())
    }
}
