/*
 * Decrypts payloads whose key is wrapped with RSA and whose IV and ciphertext are checked with
 * HMAC before AES decryption. It also adds a Router helper that picks a screen for a filter mode,
 * and list helpers that narrow sneakers by selected filters. A sneaker passes when it matches any
 * selected filter within a type and every filtered type.
 */
package app.layout

import api.FilterMode
import api.User
import app.navigation.Router
import app.network.Filter
import app.network.normalizeIndex
import app.network.splitBytes
import app.ui.Screen
import by.elmera.network.Sneaker
import java.security.MessageDigest
import java.security.PrivateKey
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class LayoutUtils {
    companion object {

        // Payload layout: IV (16 bytes) | ciphertext | HMAC-SHA256 (32 bytes).
        @JvmStatic
        fun decryptPayload(key: ByteArray, data: ByteArray, privateKey: PrivateKey): ByteArray {
            val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding")
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            // The RSA-unwrapped bytes hold the AES key and then the HMAC key, split at 16 below.
            val keyBytes = cipher.doFinal(key)

            val (aesKey, hmacKey) = keyBytes.splitBytes(16)

            // If this check fails, require throws IllegalArgumentException, unlike the empty
            // return for a bad tag.
            require(data.normalizeIndex(-32) > data.normalizeIndex(16))

            val (iv, body) = data.splitBytes(16)
            val (encryptedPayload, receivedHmac) = body.splitBytes(-32)
            // The MAC covers the IV as well as the ciphertext, so an altered IV also fails the tag
            // check.
            val signed = iv + encryptedPayload

            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(hmacKey, "HmacSHA256"))
            val expectedHmac = mac.doFinal(signed)

            // A tag mismatch returns an empty array instead of throwing, so callers must treat an
            // empty result as rejection. The comparison takes the same time wherever the tags differ.
            if (!MessageDigest.isEqual(expectedHmac, receivedHmac)) {
                return ByteArray(0)
            }

            val aesCipher = Cipher.getInstance("AES/CTR/PKCS5Padding")
            aesCipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(aesKey, "AES"),
                IvParameterSpec(iv)
            )
            return aesCipher.doFinal(encryptedPayload)
        }

        @JvmStatic
        fun Router.applyMode(mode: FilterMode) {
            val screen = when (mode) {
                is FilterMode.Studio -> Screen.StudioCollection
                is FilterMode.BrandPage -> Screen.BrandPage
                // EmptyPage is matched without is and builds a new TryOn instance on each call;
                // every mode is pushed with reset set.
                FilterMode.EmptyPage -> Screen.TryOn()
            }
            push(screen, reset = true)
        }

        @JvmStatic
        fun List<Sneaker>.filterSneakers(selectedFilters: List<Filter>, byLocation: Boolean): List<Sneaker> {
            if (selectedFilters.isEmpty()) return this

            val filtersByType = selectedFilters.groupBy { it.type }

            // A type with no selected filters returns true at the sneaker's first filter. For
            // example, with only GENDER men selected, a sneaker with genders [men, women] and
            // styles [casual] passes both the gender and style stages.
            fun matches(sneakerFilters: List<Filter>, type: Filter.FilterType): Boolean =
                sneakerFilters.any { it in (filtersByType[type] ?: return@any true) }

            return this
                .filter { matches(it.genderFilters, Filter.FilterType.GENDER) }
                .filter { matches(it.styleFilters, Filter.FilterType.STYLE) }
                .filter { matches(it.heightFilters, Filter.FilterType.HEIGHT) }
                .let { if (byLocation) it.filter { s -> matches(s.brandFilters, Filter.FilterType.BRANDS) } else it }
        }

        @JvmStatic
        fun User.filterSneakersFromState(filters: List<Filter>): List<Sneaker> {
            // This variant always includes the brand stage.
            return feed.value.sneakers.filterSneakers(filters, true)
        }
    }
}
