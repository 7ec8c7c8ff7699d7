/*
 * Holds the archive key as the UTF-8 bytes of a constant string.
 */
package unnamed

/** The AES key that the archives in the assets are encrypted with. */
object AesKeyHolder {
    val key: ByteArray = "veldeza-archives".toByteArray()
}
