/*
 * Adds system bar insets to a view's padding and margins, and switches the status and navigation
 * bar icons between light and dark. applyWindowInsets snapshots the view's current padding and
 * margins, then either applies the insets remembered at file level right away or installs a
 * listener that records each dispatched inset set and applies it. Spacing is always computed from
 * the snapshot, so repeated dispatches don't accumulate. Newer API levels use the typed insets and
 * the appearance controller; older ones use the deprecated fields and flags.
 */
package app.navigation

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.core.view.WindowInsetsCompat
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Shared by every call: once any listened view receives insets, later calls use them directly and
 * register no listener.
 */
private var lastInsets: WindowInsets? = null

val insetsState = MutableStateFlow(WindowInsetsCompat.Builder().build())

@Suppress("DEPRECATION")
fun applyWindowInsets(
    view: View,
    applyTopPadding: Boolean,
    applyBottomPadding: Boolean,
    applyTopMargin: Boolean,
    applyBottomMargin: Boolean
) {
    // E.g. a snapshot top padding of 16 and a 48-pixel status bar inset, with applyTopPadding set,
    // give a top padding of 64.
    val applier: (View, WindowInsets, InitialSpacing, InitialSpacing) -> Unit = { v, insets, padding, margin ->
        val topInset = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            insets.getInsets(WindowInsets.Type.systemBars()).top
        } else insets.systemWindowInsetTop
        val bottomInset = bottomInset(insets)

        // Apply padding
        v.setPadding(
            padding.left,
            padding.top + (if (applyTopPadding) topInset else 0),
            padding.right,
            padding.bottom + (if (applyBottomPadding) bottomInset else 0)
        )

        // Apply layout margins
        (v.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // Only the top and bottom margins change; left and right keep their current values.
            topMargin = margin.top + (if (applyTopMargin) topInset else 0)
            bottomMargin = margin.bottom + (if (applyBottomMargin) bottomInset else 0)
        }
    }

    val padding = InitialSpacing(
        left = view.paddingLeft,
        top = view.paddingTop,
        right = view.paddingRight,
        bottom = view.paddingBottom
    )

    // Views without margin params get a zero snapshot, and the applier then skips margins.
    val margin = (view.layoutParams as? ViewGroup.MarginLayoutParams ?: ViewGroup.MarginLayoutParams(0, 0)).run {
        InitialSpacing(
            left = leftMargin,
            top = topMargin,
            right = rightMargin,
            bottom = bottomMargin
        )
    }

    lastInsets?.let {
        applier(view, it, padding, margin)
    } ?: run {
        view.setOnApplyWindowInsetsListener(InsetsApplier(applier, padding, margin))
    }
}

// Keeps the insets the system dispatched, then applies them to the view.
private class InsetsApplier(
    private val applier: (View, WindowInsets, InitialSpacing, InitialSpacing) -> Unit,
    private val padding: InitialSpacing,
    private val margin: InitialSpacing
) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        // Stored before applying so that later applyWindowInsets calls can reuse these insets.
        lastInsets = insets
        applier(view, insets, padding, margin)
        return insets
    }
}

@Suppress("DEPRECATION")
private fun bottomInset(insets: WindowInsets) =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        insets.getInsets(WindowInsets.Type.systemBars()).bottom
    } else {
        insets.systemWindowInsetBottom
    }

fun Activity.setLightStatusBar(): Window =
    setSystemUiLightStatusBar(true)

fun Activity.setDarkStatusBar(): Window =
    setSystemUiLightStatusBar(false)

@Suppress("DEPRECATION")
private fun Activity.setSystemUiLightStatusBar(light: Boolean): Window {
    return this.window.apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val flags = if (light) {
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            } else 0
            // The mask covers both light flags, so passing 0 clears both light appearances.
            insetsController?.setSystemBarsAppearance(flags, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
        } else {
            var flags = decorView.systemUiVisibility
            flags = if (light) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else {
                // Clears only the two light flags and keeps the other visibility bits.
                flags and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()
            }
            decorView.systemUiVisibility = flags
        }
    }
}
