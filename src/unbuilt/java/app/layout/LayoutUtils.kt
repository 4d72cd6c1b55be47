/*
 * Static helpers for layout and text code, grouped by topic: locale conversion; packing two sizes
 * into one long; creating, shifting and applying size constraints; little-endian integers on
 * streams; lookups up and down a view tree; lazy coroutine scopes for lifecycles and view models;
 * and turning AnnotatedText into platform spans. Packed int sizes keep width in the high 32 bits
 * and height in the low 32 bits, and constrain repacks its result through packIntSize. offset
 * builds its result with createConstraints, so shifted bounds are checked the same way as new
 * ones. Every stream reader goes through readBytes, which keeps reading until each requested byte
 * has arrived.
 */
package app.layout

import android.graphics.Typeface
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ScaleXSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TtsSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.CloseableCoroutineScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import api.FilterMode
import api.User
import app.navigation.Router
import app.network.Filter
import app.network.normalizeIndex
import app.network.splitBytes
import app.ui.Screen
import by.elmera.apps.ixvivel.R
import by.elmera.network.Sneaker
import decoration.TextDecoration
import font.FontResources
import font.FontWeight
import font.NamedFontFamily
import geometry.SizeCodec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import locale.JavaLocale
import locale.LocaleWrapper
import spans.LocaleSpanHelper
import spans.SpanApplier
import text.AnnotatedText
import text.TextRangeUtils
import text.TextStyle
import text.TtsAnnotation
import text.VerbatimTtsAnnotation
import unit.ConstraintBits
import unit.DensityScope
import unit.DpSizeHelper
import unit.IntSizeBits
import unit.SizeHelper
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.PrivateKey
import java.util.Arrays
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class LayoutUtils {
    companion object {
        @JvmStatic
        fun LocaleWrapper.toJavaLocale(): Locale {
            // The cast throws ClassCastException when platformLocale is not a JavaLocale.
            return (platformLocale as JavaLocale).javaLocale
        }

        @JvmStatic
        fun toSize(intSize: Long): Long {
            // Width and height are read as ints and widened to floats before packing. For example,
            // 3 and 5 go to SizeCodec.pack as 3f and 5f.
            return SizeCodec.pack(IntSizeBits.width(intSize).toFloat(), IntSizeBits.height(intSize).toFloat())
        }

        // Writes the lowest byteCount bytes of value, least significant byte first.
        @JvmStatic
        @Throws(IOException::class)
        fun writeLittleEndian(stream: OutputStream, value: Long, byteCount: Int) {
            val bytes = ByteArray(byteCount)
            for (i in 0 until byteCount) {
                // Byte i takes bits i*8 to i*8+7 of value, and higher bits are dropped. For
                // example, 0x1234 with byteCount 2 gives 0x34 and then 0x12.
                bytes[i] = ((value shr (i * 8)) and 0xffL).toInt().toByte()
            }
            // All bytes go out in a single write call.
            stream.write(bytes)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeUInt16(stream: OutputStream, value: Int) {
            // Only the low 16 bits are written. For example, 70000 (0x11170) writes 0x70 and then
            // 0x11, and the top bit is lost.
            writeLittleEndian(stream, value.toLong(), 2)
        }

        @JvmStatic
        fun createConstraints(
            minWidth: Int = 0,
            maxWidth: Int = Int.MAX_VALUE,
            minHeight: Int = 0,
            maxHeight: Int = Int.MAX_VALUE,
        ): Long {
            // A failed check throws IllegalArgumentException. With the defaults, both axes run
            // from 0 to Int.MAX_VALUE, which treats them as unbounded.
            require(maxWidth >= minWidth) { "maxWidth($maxWidth) must be >= than minWidth($minWidth)" }
            require(maxHeight >= minHeight) { "maxHeight($maxHeight) must be >= than minHeight($minHeight)" }
            // A negative minimum can pass the two order checks above, so this separate check is
            // needed to reject it.
            require(minWidth >= 0 && minHeight >= 0) { "minWidth($minWidth) and minHeight($minHeight) must be >= 0" }
            return ConstraintBits.Companion.create(minWidth, maxWidth, minHeight, maxHeight)
        }

        // Packs both floats' bits into one long: width in the high half, height in the low half.
        @JvmStatic
        fun packDpSize(width: Float, height: Float): Long {
            // toBits gives the raw IEEE bits as an Int. Widening sign-extends them, so the height
            // is masked to keep its sign bits out of the high half, while the width's extension is
            // shifted away. For example, 1f and 2f pack to 0x3F80000040000000.
            val widthBits = width.toBits().toLong()
            val packed = (height.toBits().toLong() and 0xffffffffL) or (widthBits shl 32)
            val companion = DpSizeHelper.Companion
            return packed
        }

        @JvmStatic
        fun packSize(width: Float, height: Float): Long {
            // Uses the same bit layout as packDpSize, with width in the high half and height in
            // the low half.
            val widthBits = width.toBits().toLong()
            val packed = (height.toBits().toLong() and 0xffffffffL) or (widthBits shl 32)
            val companion = SizeHelper.Companion
            return packed
        }

        @JvmStatic
        fun appendShortClassTag(obj: Any?, builder: StringBuilder) {
            // A null object appends the literal text null, with no brace or hash after it.
            if (obj == null) {
                builder.append("null")
            } else {
                var simpleName = obj.javaClass.simpleName
                // Anonymous classes have an empty simpleName. For them, the full name is cut after
                // its last dot, so app.layout.Foo$1 becomes Foo$1.
                if (simpleName.length <= 0) {
                    simpleName = obj.javaClass.name
                    var lastIndexOf = simpleName.lastIndexOf('.')
                    // A name without a dot (a class in the default package) is kept whole, and the
                    // increment skips the dot itself.
                    if (lastIndexOf > 0) {
                        lastIndexOf++
                        simpleName = simpleName.substring(lastIndexOf)
                    }
                }
                builder.append(simpleName)
                // Appends an opening brace and the identity hash in hex, so a tag looks like
                // Foo{1b6d3586. No closing brace is appended here.
                builder.append('{')
                builder.append(Integer.toHexString(System.identityHashCode(obj)))
            }
        }

        @JvmStatic
        fun constrain(constraints: Long, size: Long): Long {
            // Each axis is clamped into its own bounds and the result is repacked. For example,
            // size 500x20 with width 0..300 and height 50..100 becomes 300x50. coerceIn throws if
            // a minimum exceeds its maximum, which createConstraints rules out.
            return packIntSize(
                IntSizeBits.width(size).coerceIn(ConstraintBits.minWidth(constraints), ConstraintBits.maxWidth(constraints)),
                IntSizeBits.height(size).coerceIn(ConstraintBits.minHeight(constraints), ConstraintBits.maxHeight(constraints))
            )
        }

        @JvmStatic
        fun constrainHeight(constraints: Long, height: Int): Int {
            // Clamps the height into the constraints' height range. For example, 120 under 0..100
            // gives 100.
            return height.coerceIn(ConstraintBits.minHeight(constraints), ConstraintBits.maxHeight(constraints))
        }

        @JvmStatic
        fun constrainWidth(constraints: Long, width: Int): Int {
            // Clamps the width into the constraints' width range. For example, -5 under 10..50
            // gives 10.
            return width.coerceIn(ConstraintBits.minWidth(constraints), ConstraintBits.maxWidth(constraints))
        }

        @JvmStatic
        fun <T : View> findDescendantView(view: View, id: Int): T? {
            // Only descendants are searched. A view that is not a ViewGroup gives null even if its
            // own id matches.
            if (view !is ViewGroup) return null
            val group = view
            for (i in 0 until group.childCount) {
                val child: View = group.getChildAt(i)
                // findViewById checks the child and its whole subtree, so the first match in child
                // order wins, depth first.
                val found: View? = child.findViewById(id)
                if (found != null) {
                    // The cast is unchecked. A view of the wrong type only fails later, where the
                    // caller uses it as T.
                    @Suppress("UNCHECKED_CAST")
                    return found as T
                }
            }
            return null
        }

        @JvmStatic
        fun findViewModelStoreOwner(view: View): ViewModelStoreOwner? {
            // The owner is stored as a view tag. The search starts at the view itself and then
            // moves outward.
            var result = view.getTag(R.id.view_tree_view_model_store_owner)
            if (result != null) {
                return result as ViewModelStoreOwner?
            } else {
                var candidate: View = view;
                // Climbs one parent at a time and stops at the first non-null tag, or when the
                // parent is not a View (the top of the tree). It gives null if no level holds an
                // owner.
                do {
                    val tag = result
                    if (tag != null || candidate.parent !is View) break;
                    candidate = candidate.parent as View;
                    result = candidate.getTag(R.id.view_tree_view_model_store_owner);
                } while (true)
            }
            // A tag of another type under this id makes the cast throw ClassCastException.
            return result as ViewModelStoreOwner?
        }

        @JvmStatic
        fun LifecycleOwner.getLifecycleScope(): LifecycleCoroutineScope {
            val lifecycle: Lifecycle = getLifecycle()

            // The scope is created lazily without locks. Every caller either reads the stored
            // scope or tries to install its own, so all callers end up sharing one scope.
            while (true) {
                val existing = lifecycle.mInternalScopeRef.get() as LifecycleCoroutineScopeImpl?
                if (existing != null) {
                    return existing
                }
                val created = LifecycleCoroutineScopeImpl(
                    lifecycle,
                    SupervisorJob() + Dispatchers.Main.immediate
                )
                // Only the thread whose compareAndSet from null succeeds keeps its scope. A losing
                // thread loops and returns the winner's scope, and its own scope is never used.
                if (lifecycle.mInternalScopeRef.compareAndSet(null, created)) {
                    created.launch(Dispatchers.Main.immediate) {
                        // Start observing once the lifecycle is initialized, otherwise drop the scope
                        if (created.lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                            created.lifecycle.addObserver(created)
                        } else {
                            created.coroutineContext.cancel(null)
                        }
                    }
                    return created
                }
            }
        }

        @JvmStatic
        fun ViewModel.getViewModelScope(): CoroutineScope {
            // The scope is cached as a ViewModel tag under this key, so repeated calls return the
            // same scope.
            val holder: CoroutineScope? = getTag<CoroutineScope>("androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY")
            if (holder != null) {
                return holder
            }
            // setTagIfAbsent returns the value already stored if another call got there first. The
            // ViewModel closes Closeable tags when it is cleared, which cancels this scope.
            return setTagIfAbsent(
                "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY",
                CloseableCoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
            )
        }

        @JvmStatic
        fun hasFontOverrides(textStyle: TextStyle): Boolean {
            // Returns true when any of family, style or weight is set. Only nulls are checked, not
            // the values.
            return textStyle.fontFamily != null || textStyle.fontStyle != null || textStyle.fontWeight != null
        }

        // Shifts all bounds by the given amounts, keeping unbounded maxima unbounded and clamping at 0.
        @JvmStatic
        fun offset(constraints: Long, horizontal: Int, vertical: Int): Long {
            // A shrinking offset can push a bound below zero, so each bound is clamped at 0. For
            // example, width 10..100 with horizontal -20 becomes 0..80.
            var minWidth = ConstraintBits.minWidth(constraints) + horizontal
            if (minWidth < 0) {
                minWidth = 0
            }
            var maxWidth = ConstraintBits.maxWidth(constraints)
            // Int.MAX_VALUE marks an unbounded maximum. It is left as is so that it stays
            // unbounded and a positive shift cannot overflow it.
            if (maxWidth != Int.MAX_VALUE) {
                maxWidth += horizontal
                if (maxWidth < 0) {
                    maxWidth = 0
                }
            }
            var minHeight = ConstraintBits.minHeight(constraints) + vertical
            if (minHeight < 0) {
                minHeight = 0
            }
            var maxHeight = ConstraintBits.maxHeight(constraints)
            if (maxHeight != Int.MAX_VALUE) {
                maxHeight += vertical
                if (maxHeight < 0) {
                    maxHeight = 0
                }
            }
            // Both bounds on an axis shift by the same amount and then clamp at 0, so each maximum
            // stays at or above its minimum and the checks in createConstraints pass.
            return createConstraints(minWidth, maxWidth, minHeight, maxHeight)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readBytes(stream: InputStream, count: Int): ByteArray {
            val bytes = ByteArray(count)
            var offset = 0
            // A single read may return fewer bytes than asked for, so the loop continues until
            // count bytes are in. A count of 0 returns an empty array without reading.
            while (offset < count) {
                val read = stream.read(bytes, offset, count - offset)
                // End of stream (-1) before count bytes throws IllegalStateException, not
                // IOException.
                if (read < 0) {
                    throw IllegalStateException("Not enough bytes to read: $count")
                }
                offset += read
            }
            return bytes
        }

        // Reads byteCount bytes, least significant byte first.
        @JvmStatic
        @Throws(IOException::class)
        fun readLittleEndian(stream: InputStream, byteCount: Int): Long {
            val bytes = readBytes(stream, byteCount)
            var result = 0L
            for (i in 0 until byteCount) {
                // The 0xff mask turns a signed byte into 0..255, so 0xFF adds 255 rather than -1.
                // Bytes 0x34 then 0x12 give 0x1234 (4660). Byte ranges never overlap, so the
                // addition acts as an OR.
                result += (bytes[i].toInt() and 0xff).toLong() shl (i * 8)
            }
            return result
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readUInt16(stream: InputStream): Int {
            // Gives 0..65535.
            return readLittleEndian(stream, 2).toInt()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readUInt32(stream: InputStream): Long {
            // Returned as a Long so that values up to 2^32-1 keep their sign bit clear.
            return readLittleEndian(stream, 4)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readUInt8(stream: InputStream): Int {
            // Gives 0..255.
            return readLittleEndian(stream, 1).toInt()
        }

        @JvmStatic
        fun AnnotatedText.toSpannableString(
            density: DensityScope,
            resourceLoader: FontResources.ResourceLoaderFactory,
        ): SpannableString {
            // Each span style adds its own spans over its start and end, in list order.
            // SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge uncovered.
            val spannableString = SpannableString(text)
            // A single resolver serves every range in this call.
            val typefaceResolver = TypefaceResolver(resourceLoader = resourceLoader)

            for (index in 0 until spanStyles.size) {
                val range = spanStyles[index]
                val style = range.item
                val start = range.start
                val end = range.end
                SpanApplier.setColor(spannableString, style.color, start, end)
                SpanApplier.setFontSize(spannableString, style.fontSize, density, start, end)

                var fontWeight = style.fontWeight
                // When either weight or style is set, a missing weight becomes Normal and a
                // missing style becomes 0, and both combine into one StyleSpan.
                if (fontWeight != null || style.fontStyle != null) {
                    if (fontWeight == null) {
                        fontWeight = FontWeight.Normal
                    }
                    val fontStyle = style.fontStyle?.value ?: 0
                    val typefaceStyle = TypefaceResolver.typefaceStyle(fontWeight, fontStyle)
                    spannableString.setSpan(StyleSpan(typefaceStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                val fontFamily = style.fontFamily
                if (fontFamily != null) {
                    // A named family is applied by name.
                    if (fontFamily is NamedFontFamily) {
                        spannableString.setSpan(TypefaceSpan(fontFamily.name), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else if (Build.VERSION.SDK_INT >= 28) {
                        val fontSynthesis = style.fontSynthesis?.value ?: 1
                        val typeface: Typeface = typefaceResolver.create(fontFamily, FontWeight.Normal, 0, fontSynthesis)
                        spannableString.setSpan(TypefaceApplier.createSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }

                val textDecoration = style.textDecoration
                if (textDecoration != null) {
                    // The two decorations are checked separately, so a combined decoration gets
                    // both an underline and a strikethrough.
                    if (textDecoration.contains(TextDecoration.Underline)) {
                        spannableString.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    if (textDecoration.contains(TextDecoration.LineThrough)) {
                        spannableString.setSpan(StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }

                val textGeometricTransform = style.textGeometricTransform
                if (textGeometricTransform != null) {
                    // Only the horizontal scale is applied.
                    spannableString.setSpan(ScaleXSpan(textGeometricTransform.scaleX), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                val localeList = style.localeList
                if (localeList != null) {
                    SpanApplier.setLocaleList(spannableString, LocaleSpanHelper.toPlatformLocales(localeList), start, end)
                }

                SpanApplier.setBackground(spannableString, style.background, start, end)
            }

            // Only TTS annotations that lie within the whole text become spans
            val length = length
            val ttsRanges = ArrayList<AnnotatedText.TextAnnotation<*>>(annotations.size)
            for (index in 0 until annotations.size) {
                val range = annotations[index]
                if (range.item is TtsAnnotation && TextRangeUtils.contains(0, length, range.start, range.end)) {
                    ttsRanges.add(range)
                }
            }

            for (index in 0 until ttsRanges.size) {
                val range = ttsRanges[index]
                val ttsAnnotation = range.item as TtsAnnotation
                val start = range.start
                val end = range.end
                // VerbatimTtsAnnotation is the only TTS kind supported. Any other kind throws
                // NoWhenBranchMatchedException.
                if (ttsAnnotation !is VerbatimTtsAnnotation) {
                    throw NoWhenBranchMatchedException()
                }
                val span = TtsSpan.VerbatimBuilder(ttsAnnotation.verbatim).build()
                spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return spannableString
        }

        // Packs width into the high 32 bits and height into the low 32 bits.
        @JvmStatic
        fun packIntSize(width: Int, height: Int): Long {
            // The mask stops a negative height from filling the width bits. For example, width 3
            // and height -1 give 0x00000003FFFFFFFF.
            return (height.toLong() and 0xffffffffL) or (width.toLong() shl 32)
        }

        @JvmStatic
        fun clamp(value: Int, min: Int, max: Int): Int {
            // The minimum is tested first, and there is no check that min is at most max, unlike
            // coerceIn, which throws. With min 10 and max 5, the value 7 gives 10 and the value 20
            // gives 5.
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }
    }
}
