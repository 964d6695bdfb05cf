package app.util

import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * Signatures for payment requests.
 */
object SignUtil {

    private val HEX_DIGITS = "0123456789abcdef".toCharArray()

    /**
     * Returns the MD5 digest of [text] as lowercase hex, the text encoded in [charsetName]
     * (UTF-8 when null or empty).
     */
    @JvmStatic
    fun encode(text: String, charsetName: String?): String {
        val charset =
            if (charsetName.isNullOrEmpty()) Charsets.UTF_8 else Charset.forName(charsetName)
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(charset))
        val hex = StringBuilder(digest.size * 2)
        for (byte in digest) {
            val value = byte.toInt() and 0xFF
            hex.append(HEX_DIGITS[value ushr 4]).append(HEX_DIGITS[value and 0x0F])
        }
        return hex.toString()
    }
}
