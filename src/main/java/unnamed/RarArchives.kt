/*
 * Unpacks RAR archives with junrar, from a file or from a stream, into destDir. Afterwards it
 * checks that at least one entry came out; if none did, check throws IllegalStateException.
 */
package unnamed

import com.github.junrar.Junrar
import java.io.File
import java.io.InputStream

/** Unpacks this RAR archive into destDir; encrypted entries open with password. */
fun File.extractRarFile(destDir: File, password: String) {
    checkUnpacked(Junrar.extract(this, destDir, password))
}

fun InputStream.extractRarStream(destDir: File, password: String) {
    checkUnpacked(Junrar.extract(this, destDir, password))
}

/** junrar reads bytes that hold no archive as an empty one; nothing unpacked is a failure. */
private fun checkUnpacked(files: List<File>) {
    check(files.isNotEmpty()) { "no RAR archive entries found" }
}
