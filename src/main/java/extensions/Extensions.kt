package extensions

import android.content.res.Resources
import app.network.Labeled

/** The watermark's bold line: the title. */
fun Labeled.headline(): String? = title

/** Size in pixels for a design size on a 360-wide screen. */
fun Int.horizontal(): Float = this * Resources.getSystem().displayMetrics.widthPixels / 360f
