/*
 * Decodes standard Base64 text through Android's Base64 with DEFAULT flags.
 */
package codec

import android.util.Base64

object Base64Codec {
    fun decode(text: String): ByteArray = Base64.decode(text, Base64.DEFAULT)
}
