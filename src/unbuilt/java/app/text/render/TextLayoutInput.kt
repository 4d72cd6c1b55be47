/*
 * Holds the inputs for laying out one text: text, style, maxLines, softWrap, overflow, density,
 * font family resolver and placeholders, all fixed at construction. layoutDirection and intrinsics
 * start null and can be set later.
 */
package app.text.render

import y1.a_2
import y1.e_2
import y1.n_2
import y1.v_2

class TextLayoutInput(
    text: a_2,
    style: v_2,
    maxLines: Int,
    softWrap: Boolean,
    overflow: Int,
    density: k2.b_2,
    fontFamilyResolver: c2.c_2.a_2,
    placeholders: List<a_2.a_3<n_2>>
) {
    val text: a_2
    val style: v_2
    val maxLines: Int
    val softWrap: Boolean
    val overflow: Int
    val density: k2.b_2
    val fontFamilyResolver: c2.c_2.a_2
    val placeholders: List<a_2.a_3<n_2>>

    var layoutDirection: k2.h_2? = null
    var intrinsics: e_2? = null

    init {
        // check throws IllegalStateException when maxLines is 0 or negative, so every instance
        // allows at least one line.
        check(maxLines > 0)
        this.text = text
        this.style = style
        this.maxLines = maxLines
        this.softWrap = softWrap
        this.overflow = overflow
        this.density = density
        this.fontFamilyResolver = fontFamilyResolver
        this.placeholders = placeholders
    }
}
