/*
 * Extension form of Base64Codec.decode for a String.
 */
package encoding

import codec.Base64Codec

fun String.decodeB64Bytes(): ByteArray = Base64Codec.decode(this)
